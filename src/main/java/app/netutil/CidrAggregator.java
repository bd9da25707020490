package app.netutil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

import util.StringDecoder;

import vpn.IpPrefix2;

/**
 * Works out which address ranges stay included once ranges marked excluded are carved out of them.
 * Blocks are kept in a set sorted by start address, and on equal starts the longer prefix comes
 * first. aggregate takes them from a priority queue in that order. Where two overlapping blocks
 * carry different flags it splits one into halves and puts the halves back in the queue, and it
 * outputs each block that does not overlap the next one. Each block works out its bounds from its
 * address and prefix length the first time they are asked for, then keeps them.
 */
public class CidrAggregator {
    /**
     * Ordered by CidrBlock.compareTo. Since equals ignores the included flag, two blocks with the
     * same start and prefix but opposite flags match each other in contains and equals checks.
     */
    public TreeSet<CidrBlock> entries = new TreeSet<>();

    /**
     * Returns the blocks whose included flag equals the argument, in sorted order, copied into a
     * new Vector.
     */
    public Collection<CidrBlock> filterByFlag(boolean include) {
        Vector<CidrBlock> out = new Vector<>();
        for (CidrBlock n : this.entries) {
            if (n.included == include)
                out.add(n);
        }
        return out;
    }

    public Collection<CidrBlock> aggregate() {
        PriorityQueue<CidrBlock> queue = new PriorityQueue<>(this.entries);
        TreeSet<CidrBlock> output = new TreeSet<>();
        CidrBlock current = queue.poll();
        if (current != null) {
            while (current != null) {
                CidrBlock next = queue.poll();
                // The queue yields blocks in ascending start order, so an upper bound at or past
                // the next block's start means the next block begins inside this one.
                if (next != null && current.getUpperBound().compareTo(next.getLowerBound()) != -1) {
                    // Here current has the same start and equal or smaller size, so it lies inside
                    // next.
                    if (current.getLowerBound().equals(next.getLowerBound()) && current.prefixLength >= next.prefixLength) {
                        // Opposite flags: split the enclosing block and keep current. The first
                        // half is skipped when it is exactly current, because current already
                        // covers it with its own flag.
                        if (current.included != next.included) {
                            CidrBlock[] pair = next.split();
                            if (!queue.contains(pair[1]))
                                queue.add(pair[1]);
                            if (!pair[0].getUpperBound().equals(current.getUpperBound()) && !queue.contains(pair[0]))
                                queue.add(pair[0]);
                            // Current stays the same, so the next pass compares it with the newly
                            // requeued halves.
                            continue;
                        }
                    } else {
                        // Next begins strictly inside current. With opposite flags, current is
                        // halved and its first half is checked again against next.
                        if (current.included != next.included) {
                            CidrBlock[] pair = current.split();
                            // If next is the same size as the halves, it is the second half
                            // itself. Next then takes that half's place with its own flag.
                            if (pair[1].prefixLength != next.prefixLength)
                                queue.add(pair[1]);
                            queue.add(next);
                            current = pair[0];
                            continue;
                        }
                        // Same flag and nested inside current: next is dropped and current is
                        // compared with the following block.
                        continue;
                    }
                } else {
                    // No overlap with the next block, or the queue is empty, so current is final.
                    output.add(current);
                }
                // Reached without output only when current sits inside next with the same flag. In
                // that case current is dropped and next is carried forward.
                current = next;
            }
        }
        // Excluded blocks were kept in output only so they could take their place among the final
        // blocks. They are filtered out here.
        Vector<CidrBlock> result = new Vector<>();
        for (CidrBlock b : output) {
            if (b.included)
                result.add(b);
        }
        return result;
    }

    /**
     * An address block given by an address and a prefix length, flagged as included or excluded,
     * in a 32-bit or 128-bit space.
     */
    public static class CidrBlock implements Comparable {
        /**
         * Cache filled by getLowerBound, and upperBound likewise by getUpperBound. Nothing clears
         * them, so changing address or prefixLength after first use leaves them out of date.
         */
        public BigInteger lowerBound;

        public BigInteger upperBound;

        public BigInteger address;

        public int prefixLength;

        public boolean included;

        // true for a 32-bit address, false for a 128-bit one
        public boolean ipv4;

        public CidrBlock(BigInteger address, int prefixLength, boolean included, boolean ipv4) {
            this.address = address;
            this.prefixLength = prefixLength;
            this.included = included;
            this.ipv4 = ipv4;
        }

        /**
         * Always builds a 32-bit block from the prefix's address and prefix length.
         */
        public CidrBlock(IpPrefix2 prefix, boolean is_included) {
            this.included = is_included;
            this.address = BigInteger.valueOf(prefix.getAddress());
            this.prefixLength = prefix.prefixLength;
            this.ipv4 = true;
        }

        /**
         * True only when other lies entirely within this block. Two ranges that merely share some
         * addresses give false.
         */
        public boolean overlaps(CidrBlock other) {
            boolean contains_lower = getLowerBound().compareTo(other.getLowerBound()) != 1;
            boolean contains_upper = getUpperBound().compareTo(other.getUpperBound()) != -1;
            return (contains_lower && contains_upper);
        }

        public BigInteger getLowerBound() {
            if (this.lowerBound == null)
                this.lowerBound = computeBound(false);
            return this.lowerBound;
        }

        public BigInteger getUpperBound() {
            if (this.upperBound == null)
                this.upperBound = computeBound(true);
            return this.upperBound;
        }

        public final BigInteger computeBound(boolean upper) {
            BigInteger result = this.address;
            int shiftBits = this.ipv4 ? 32 : 128;
            shiftBits -= this.prefixLength;
            for (int i = 0; i < shiftBits; i++) {
                if (upper) {
                    result = result.setBit(i);
                    continue;
                }
                result = result.clearBit(i);
            }
            return result;
        }

        public String toString() {
            if (this.ipv4)
                return String.format(Locale.US, StringDecoder.decode("", ""), formatAddress(), this.prefixLength);
            String result = null;
            String separator = StringDecoder.decode("", "");
            boolean lowestGroup = true;
            // Takes 16-bit groups starting from the lowest. Zero groups are skipped until the
            // first nonzero one, and the separator is seeded only when that first group is not the
            // lowest. An address of zero never enters the loop and takes the fallback value.
            for (BigInteger temp = this.address; temp.compareTo(BigInteger.ZERO) == 1; ) {
                long part = temp.mod(BigInteger.valueOf(65536L)).longValue();
                if (result != null || part != 0L) {
                    if (result == null && !lowestGroup)
                        result = separator;
                    if (lowestGroup) {
                        result = String.format(Locale.US, StringDecoder.decode("", ""), part, result);
                    } else {
                        result = String.format(Locale.US, StringDecoder.decode("", ""), part, result);
                    }
                }
                lowestGroup = false;
                temp = temp.shiftRight(16);
            }
            String value = (result == null) ? StringDecoder.decode("", "") : result;
            return String.format(Locale.US, StringDecoder.decode("", ""), value, this.prefixLength);
        }

        /**
         * Splits the low 32 bits into four octets, highest first. Example: 0x0A010203 gives 10, 1,
         * 2 and 3.
         */
        public String formatAddress() {
            long part = this.address.longValue();
            long ipSegment1 = (part >> 24) % 256L;
            long ipSegment2 = (part >> 16) % 256L;
            long ipSegment3 = (part >> 8) % 256L;
            long ipSegment4 = part % 256L;
            return String.format(Locale.US, StringDecoder.decode("", ""), ipSegment1, ipSegment2, ipSegment3, ipSegment4);
        }

        /**
         * Compares prefix length and start address only, ignoring the included and ipv4 flags.
         */
        public boolean equals(Object o) {
            if (!(o instanceof CidrBlock))
                return super.equals(o);
            CidrBlock rhs = (CidrBlock) o;
            return (this.prefixLength == rhs.prefixLength && rhs.getLowerBound().equals(getLowerBound()));
        }

        public CidrBlock[] split() {
            CidrBlock[] result = new CidrBlock[2];
            result[0] = new CidrBlock(getLowerBound(), this.prefixLength + 1, this.included, this.ipv4);
            result[1] = new CidrBlock(result[0].getUpperBound().add(BigInteger.ONE), this.prefixLength + 1, this.included, this.ipv4);
            return result;
        }

        /**
         * Orders by start address, and on a tie puts the longer prefix (the smaller block) first.
         * aggregate relies on this so that a block is seen before any equal-start block that
         * encloses it.
         */
        public int compareTo(Object o) {
            CidrBlock rhs = (CidrBlock) o;
            int comparison = getLowerBound().compareTo(rhs.getLowerBound());
            if (comparison == 0)
                comparison = (this.prefixLength > rhs.prefixLength) ? -1 : ((rhs.prefixLength == this.prefixLength) ? 0 : 1);
            return comparison;
        }
    }
}
