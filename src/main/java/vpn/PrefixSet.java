/*
 * Models IPv4 and IPv6 network prefixes as unsigned big integers, each with an include or exclude
 * flag, kept in a set sorted by start address. The low and high ends of a prefix's range are
 * derived from its address and length on first use and cached. collapse walks the prefixes in
 * address order and splits any prefix that contains one of the opposite flag, so the more specific
 * prefix decides its own range, then returns only the included pieces. toIpPrefix converts a
 * prefix into the platform type that BaseVpnService.applyRoutes passes to the VPN builder.
 */
package vpn;

import android.annotation.TargetApi;
import android.net.IpPrefix;

import util.StringDecoder;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

public class PrefixSet
{
    /**
     * Checks internal invariants: a false condition throws IllegalStateException.
     */
    public static void require(boolean v)
    {
        if (!v) throw new IllegalStateException();
    }

    public static class NetPrefix implements Comparable
    {
        /**
         * The address as an unsigned integer: 32 bits when ipv4 is set, 128 bits otherwise.
         */
        public BigInteger address;
        public boolean include;
        public int prefixLength;
        public boolean ipv4;

        /**
         * Cached on first use by getHigh and getLow, so changing address or prefixLength
         * afterwards leaves stale bounds.
         */
        public BigInteger high;
        public BigInteger low;

        @Override
        public boolean equals(Object another)
        {
            if (!(another instanceof NetPrefix)) return super.equals(another);
            NetPrefix p = (NetPrefix)another;
            return (prefixLength == p.prefixLength) && p.getLow().equals(getLow());
        }

        @Override
        public int compareTo(Object another)
        {
            NetPrefix p = (NetPrefix)another;
            int low_compare = getLow().compareTo(p.getLow());
            if(low_compare!=0) return low_compare;
            if(prefixLength >p.prefixLength) return -1;
            else if(p.prefixLength == prefixLength) return 0;
            else return 1;
        }

        public NetPrefix(BigInteger address, int prefixLength, boolean include, boolean ipv4)
        {
            this.address= address;
            this.prefixLength= prefixLength;
            this.include= include;
            this.ipv4= ipv4;
        }

        public NetPrefix(java.net.Inet6Address address,
                         int prefixLength, boolean include)
        {
            this.prefixLength= prefixLength;
            this.include= include;

            this.address= BigInteger.ZERO;
            int shift= 128;
            // Packs the 16 bytes big-endian: the first byte is shifted left by 120 bits and the
            // last by 0; ipv4 stays false.
            for (byte b: address.getAddress())
            {
                shift-= 8;
                this.address= this.address.add(BigInteger.valueOf(b & 0xff).shiftLeft(shift));
            }
        }

        public NetPrefix(IpPrefix2 prefix, boolean include)
        {
            this.include= include;
            this.address= BigInteger.valueOf(prefix.getAddress());
            this.prefixLength= prefix.prefixLength;
            this.ipv4= true;
        }

        /**
         * Returns true if the address interval of this prefix covers the
         * whole address interval of the another prefix.
         */
        public boolean overlaps(NetPrefix another)
        {
            BigInteger my_min= getLow(); BigInteger my_max= getHigh();
            BigInteger other_min= another.getLow(); BigInteger other_max= another.getHigh();
            // BigInteger.compareTo returns only -1, 0 or 1, so "not 1" means at most and "not -1"
            // means at least.
            boolean low_overlaps= my_min.compareTo(other_min) != 1;
            boolean high_overlaps= my_max.compareTo(other_max) != -1;
            return low_overlaps && high_overlaps;
        }

        public BigInteger getLow()
        {
            if(low == null) low= computeBound(false);
            return low;
        }

        public String toIpv4String()
        {
            require(ipv4);
            // The value must fit in 32 unsigned bits before it is split into octets.
            require(address.longValue() <= 0xffffffffl);
            require(address.longValue() >= 0);

            long v= address.longValue();
            // Each octet is taken by shifting and then reducing modulo 256; 0x0A000001 gives 10,
            // 0, 0 and 1.
            return String.format(Locale.US, StringDecoder.decode("", ""),
                    (v>>24) % 256,
                    (v>>16) % 256,
                    (v>>8) % 256,
                    v%256
                    );
        }

        /**
         * Takes 16-bit groups off the low end until nothing remains, building the text from right
         * to left. Zero groups below the lowest non-zero group are not written, and when any were
         * skipped a fixed string is placed first. Groups above the highest non-zero group are
         * never visited. An all-zero address returns a fixed string.
         */
        public String toIpv6String()
        {
            require(!ipv4);
            BigInteger v= address;
            boolean is_first= true; String result= null;
            while (v.compareTo(BigInteger.ZERO) == 1)
            {
                long e= v.mod(BigInteger.valueOf(0x10000)).longValue();
                if (result != null || e != 0)
                {
                    if (result == null && !is_first) result= StringDecoder.decode("", "");
                    if (is_first) result= String.format(Locale.US, StringDecoder.decode("", ""), e, result);
                    else result= String.format(Locale.US, StringDecoder.decode("", ""), e, result);
                }
                v= v.shiftRight(16);
                is_first= false;
            }
            if (result == null) return StringDecoder.decode("", "");
            else return result;
        }

        public BigInteger getHigh()
        {
            if (high == null) high= computeBound(true);
            return high;
        }

        public final BigInteger computeBound(boolean upper)
        {
            BigInteger bound= address;
            int i, end = ipv4 ? (32 - prefixLength) : (128 - prefixLength);
            for (i= 0; i<end; i++)
            {
                if (upper) bound= bound.setBit(i);
                else bound= bound.clearBit(i);
            }
            return bound;
        }

        @TargetApi(33)
        public IpPrefix toIpPrefix() throws UnknownHostException
        {
            if (ipv4)
            {
                // Adding 2^32 makes toByteArray return exactly five bytes with a leading 1, so
                // bytes 1 to 4 are the address even when its top octets are zero.
                byte[] a= address.add(BigInteger.valueOf(0x100000000l)).toByteArray();
                byte[] shifted= java.util.Arrays.copyOfRange(a, 1, 5);
                InetAddress addr= InetAddress.getByAddress(shifted);
                return new IpPrefix(addr, prefixLength);
            }
            else
            {
                // The same trick with 2^128 gives 17 bytes, and bytes 1 to 16 are the IPv6
                // address.
                byte[] a= address.add(BigInteger.ONE.shiftLeft(128)).toByteArray();
                byte[] shifted= Arrays.copyOfRange(a, 1, 17);
                InetAddress addr= InetAddress.getByAddress(shifted);
                return new IpPrefix(addr, prefixLength);
            }
        }

        public NetPrefix[] split()
        {
            NetPrefix[] result= new NetPrefix[2];
            result[0]= new NetPrefix(getLow(), prefixLength + 1, include, ipv4);
            result[1]= new NetPrefix(result[0].getHigh().add(BigInteger.ONE), prefixLength + 1, include, ipv4);
            require(result[1].getHigh().equals(getHigh()));
            return result;
        }

        @Override
        public String toString()
        {
            if (ipv4)
            {
                return String.format(java.util.Locale.US, StringDecoder.decode("", ""), toIpv4String(), prefixLength);
            }
            else
            {
                return String.format(java.util.Locale.US, StringDecoder.decode("", ""), toIpv6String(), prefixLength);
            }
        }
    }

    /**
     * Returns a new list of the stored prefixes with the given flag, in set order.
     */
    public Collection<NetPrefix> getByFlag(boolean include)
    {
        Vector<NetPrefix> result= new Vector<NetPrefix>();
        for (NetPrefix a: prefixes)
        {
            if (a.include == include)
            {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * Because the set orders by compareTo, adding a prefix with the same start and length as one
     * already present is ignored, whatever its flag.
     */
    public TreeSet<NetPrefix> prefixes= new TreeSet<NetPrefix>();

    /**
     * Prefixes are aligned ranges, so any two either do not overlap or one contains the other.
     * Inside the loop, a is the current prefix and b the next one from the queue. The queue keeps
     * compareTo order, with pieces put back as needed, so a always starts no later than b.
     */
    public Collection<NetPrefix> collapse()
    {
        PriorityQueue<NetPrefix> work= new PriorityQueue<NetPrefix>(prefixes);
        TreeSet<NetPrefix> dest= new TreeSet<NetPrefix>();

        NetPrefix a= work.poll();
        if(a!=null)
        {
            /*
             * Walks the prefixes in address order. Where two prefixes overlap
             * with different flags, the covering prefix is split and its halves
             * are put back into the work queue.
             */
            while (a != null)
            {
                NetPrefix b= work.poll();
                // b overlaps a only if a ends at or after b's start, and then a contains b.
                if(b != null && a.getHigh().compareTo(b.getLow())!=-1)
                {
                    // Either a starts before b, or they start together and a is wider; in both
                    // cases a strictly contains b.
                    if (!a.getLow().equals(b.getLow()) || a.prefixLength<b.prefixLength)
                    {
                        require(a.prefixLength<b.prefixLength);
                        require(b.getLow().compareTo(a.getLow())==1);
                        require(a.getHigh().compareTo(b.getHigh())!=-1);
                        // A contained prefix with the same flag adds nothing, so b is dropped: it
                        // is not re-queued and a stays current.
                        if (a.include == b.include)
                        {
                            continue;
                        }
                        else
                        {
                            NetPrefix[] c = a.split();
                            if (c[1].prefixLength == b.prefixLength)
                            {
                                // b==c[1]
                                require(c[1].getLow().equals(b.getLow()));
                                require(c[1].getHigh().equals(a.getHigh()));
                            }
                            else
                            {
                                work.add(c[1]);
                            }
                            work.add(b);
                            a = c[0];
                            continue;
                        }
                    }
                    // a is the narrower prefix and b the wider one with the same start; b is
                    // replaced by its halves, and the half equal to a is dropped so that a's flag
                    // wins there.
                    if (a.include != b.include)
                    {
                        // same start address, b is the bigger prefix
                        NetPrefix[] c = b.split();
                        if (!work.contains(c[1]))
                        {
                            work.add(c[1]);
                        }
                        if (c[0].getHigh().equals(a.getHigh()))
                        {
                            require(c[0].prefixLength == a.prefixLength);
                            continue;
                        }
                        if (!work.contains(c[0]))
                        {
                            work.add(c[0]);
                        }
                        continue;
                    }
                }
                else
                {
                    // a overlaps nothing after it, or the queue is empty, so it is final; when b
                    // is null, the assignment below ends the loop.
                    dest.add(a);
                }
                a=b;    // put b as next work
            }
        }

        // Excluded ranges are not returned: they appear only as gaps between the included pieces.
        Vector<NetPrefix> result= new Vector<NetPrefix>();
        for (NetPrefix p: dest)
        {
            if (p.include) result.add(p);
        }
        return result;
    }
}
