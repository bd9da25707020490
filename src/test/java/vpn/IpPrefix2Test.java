/*
 * Checks that IpPrefix2 packs a dotted IPv4 string into a long and rejects malformed input.
 */
package vpn;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpPrefix2Test {
    @Test
    public void readsAddressAndRejectsMalformed() {
        assertEquals(0x0A010203L, new IpPrefix2("10.1.2.3", 16, 0).getAddress());
        assertEquals(0x0A010000L, new IpPrefix2("10.1.2.3", 16, 1).getAddress());
        // The constructor throws for too few octets, a non-numeric octet, or an octet above 255.
        assertThrows(IllegalArgumentException.class, () -> new IpPrefix2("10.1.2", 32, 1));
        assertThrows(IllegalArgumentException.class, () -> new IpPrefix2("10.1.2.x", 32, 1));
        assertThrows(IllegalArgumentException.class, () -> new IpPrefix2("10.1.2.256", 32, 1));
    }
}
