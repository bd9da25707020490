/*
 * Parses dotted IPv4 text into an unsigned 32-bit value held in a long, together with its prefix
 * length. It rejects anything that is not four octets of 0 to 255, or a length outside 0 to 32.
 */
package vpn;

public class IpPrefix2 {
    public final long address;
    public final int prefixLength;

    // flag 1: a route, kept as its network address; flag 0: an interface's own address, kept whole
    public IpPrefix2(String ipv4, int prefixLength, int flag) {
        // The -1 limit keeps empty trailing parts, so 1.2.3. gives four parts and then fails to
        // parse; null gives no parts.
        String[] parts = ipv4 == null ? new String[0] : ipv4.trim().split("\\.", -1);
        if (parts.length != 4 || prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("Not an IPv4 prefix: " + ipv4 + "/" + prefixLength);
        }
        long value = 0;
        for (String part : parts) {
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not an IPv4 address: " + ipv4);
            }
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Not an IPv4 address: " + ipv4);
            }
            value = (value << 8) | octet;
        }
        if (flag == 1) {
            value &= (0xffffffffL << (32 - prefixLength)) & 0xffffffffL;
        }
        this.address = value;
        this.prefixLength = prefixLength;
    }

    public long getAddress() {
        return address;
    }
}
