// Stand-in for the HTTP request library's response types (minified names; the library can't be had here).
package s0;

public class n_2 {
    public interface b_2 {
        void a(Object response);
    }

    public interface a_2 {
        void a(Exception error);
    }
}
