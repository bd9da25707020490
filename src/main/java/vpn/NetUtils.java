/*
 * Network helpers: one turns the device's secure Android ID into a short hex string, and the other
 * lists local addresses of non-VPN, non-cellular networks as prefix text, choosing either IPv4 or
 * IPv6 only.
 */
package vpn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import util.StringDecoder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.Vector;

public class NetUtils
{
    // Hex form of the first bytes of a secure device setting.
    @SuppressLint("HardwareIds")
    public static String getAndroidIdHash(Context ctx)
    {
        // Lookup table indexed by 4-bit values, one entry for the high half of each byte and one
        // for the low half.
        char[] chars= StringDecoder.decode("", "").toCharArray();
        String androidId= Settings.Secure.getString(ctx.getContentResolver(), StringDecoder.decode("", ""));
        if(androidId==null) return null;
        StringBuilder v= new StringBuilder();
        // IDs of six characters or fewer give an empty string, not null; longer IDs use their
        // first seven bytes, two table characters per byte, separated by a fixed string.
        if(androidId.length()>6)
        {
            byte[] bb= androidId.getBytes();
            for(int i=0; i<=6; ++i)
            {
                if(i!=0) v.append(StringDecoder.decode("", ""));
                int b= bb[i] & 0xff;
                v.append(chars[b>>>4]);
                v.append(chars[b&0x0f]);
            }
        }
        return v.toString();
    }

    /**
     * Skips networks without capabilities and networks using VPN or cellular transport; each kept
     * address of the requested family is added as the text form of a PrefixSet.NetPrefix with the
     * include flag set.
     */
    public static Vector<String> listAddresses(Context c, boolean onlyIPv6)
    {
        ConnectivityManager cm= (ConnectivityManager)c.getSystemService(StringDecoder.decode("", ""));
        Vector<String> result= new Vector<String>();
        for(Network network: cm.getAllNetworks())
        {
            cm.getNetworkInfo(network);
            LinkProperties props= cm.getLinkProperties(network);
            NetworkCapabilities caps= cm.getNetworkCapabilities(network);
            if (caps != null &&
                    !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            {
                for (LinkAddress link: props.getLinkAddresses())
                {
                    if (link.getAddress() instanceof Inet4Address && !onlyIPv6
                            || link.getAddress() instanceof Inet6Address && onlyIPv6)
                    {
                        PrefixSet.NetPrefix pr;
                        // IPv6 addresses go through the 128-bit constructor, while IPv4 addresses
                        // are first wrapped in an IpPrefix2 built from their text form.
                        if (link.getAddress() instanceof Inet6Address)
                        {
                            pr= new PrefixSet.NetPrefix(
                                    (Inet6Address) link.getAddress(),
                                    link.getPrefixLength(), true);
                        }
                        else
                        {
                            pr= new PrefixSet.NetPrefix(
                                    new IpPrefix2(
                                            link.getAddress().getHostAddress(),
                                            link.getPrefixLength(), 0), true);
                        }
                        result.add(pr.toString());
                    }
                }
            }
        }
        return result;
    }
}
