/*
 * Data-access contract for image-usage records: insert stores one UseImageInfo, and countByRange
 * returns four usage counts at once, wrapped in TimeRangeCounts.
 */
package com.oplus.scanner.common.database;

import imageusage.UseImageInfo;

public interface UseImageInfoDao {

    void insert(UseImageInfo item);

    /**
     * The implementation counts rows with start <= created_at < now for each window, so windows
     * overlap. A record from three days ago counts in all four fields, and one stamped exactly at
     * now counts in none. It returns null only if the query yields no row.
     */
    TimeRangeCounts countByRange(
            long last7DaysStart,
            long last30DaysStart,
            long last90DaysStart,
            long last1YearStart,
            long now
    );

    /**
     * Immutable holder of the four counts, compared by value.
     */
    public final class TimeRangeCounts {
        private final int last7Days;
        private final int last30Days;
        private final int last90Days;
        private final int last1Year;

        public TimeRangeCounts(int last7Days, int last30Days, int last90Days, int last1Year) {
            this.last7Days = last7Days;
            this.last30Days = last30Days;
            this.last90Days = last90Days;
            this.last1Year = last1Year;
        }
        public final int getLast7Days() {
            return last7Days;
        }

        public final int getLast30Days() {
            return last30Days;
        }

        public final int getLast90Days() {
            return last90Days;
        }

        public final int getLast1Year() {
            return last1Year;
        }

        /**
         * Equal only when all four counts match. hashCode combines the same four fields with
         * multiplier 31, so equal objects hash alike.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof UseImageInfoDao.TimeRangeCounts)) {
                return false;
            } else {
                UseImageInfoDao.TimeRangeCounts that = (UseImageInfoDao.TimeRangeCounts) other;
                if (this.last7Days != that.last7Days) {
                    return false;
                } else if (this.last30Days != that.last30Days) {
                    return false;
                } else if (this.last90Days != that.last90Days) {
                    return false;
                } else {
                    return this.last1Year == that.last1Year;
                }
            }
        }

        public int hashCode() {
            int result = Integer.hashCode(this.last7Days);
            result = result * 31 + Integer.hashCode(this.last30Days);
            result = result * 31 + Integer.hashCode(this.last90Days);
            result = result * 31 + Integer.hashCode(this.last1Year);
            return result;
        }

        public String toString() {
            return "TimeRangeCounts(last7Days=" + this.last7Days + ", last30Days=" + this.last30Days + ", last90Days=" + this.last90Days + ", last1Year=" + this.last1Year + ")";
        }
    }

}
