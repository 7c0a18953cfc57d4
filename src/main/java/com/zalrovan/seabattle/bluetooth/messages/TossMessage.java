/*
 * Encodes and decodes the toss message type, whose TossData payload pairs a UserRole with a
 * finished flag. TossData.toCommand serialises itself through a new TossMessage. parseArgs logs
 * the decoded arguments and rebuilds a TossData from exactly two of them.
 */
package com.zalrovan.seabattle.bluetooth.messages;

import com.zalrovan.seabattle.BattleRules.UserRole;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;

import java.util.List;
import timber.log.Timber;

public final class TossMessage extends ByteCodec<TossMessage.TossData> {
    public static final String TYPE_TOSS_DATA = "toss_data";

    public static final class TossData extends ByteCodec.CacheKey {
        private final UserRole userRole;
        private final boolean isFinish;

        public TossData(UserRole userRole, boolean isFinish) {
            super();
            this.userRole = userRole;
            this.isFinish = isFinish;
        }

        public final UserRole getUserRole() {
            return this.userRole;
        }

        public final boolean isFinished() {
            return this.isFinish;
        }

        @Override
        public String toCommand() {
            return new TossMessage().encode(this);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TossData)) {
                return false;
            }
            TossData tossData = (TossData) other;
            if (this.userRole != tossData.userRole) {
                return false;
            }
            return this.isFinish == tossData.isFinish;
        }

        @Override
        public int hashCode() {
            // An enum's hashCode is identity-based, so this value can differ between runs. It is
            // the role hash times 31 plus 1 when finished; for example, a role hashing to 10 with
            // isFinish true gives 311.
            int result = this.userRole.hashCode() * 31;
            int finishHash = this.isFinish ? 1 : 0;

            return (result + finishHash);
        }

        @Override
        public String toString() {
            return "TossData(userRole=" + this.userRole + ", isFinish=" + this.isFinish + ")";
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_TOSS_DATA;
    }

    @Override
    protected TossData parseArgs(List<? extends Object> list) throws IllegalAccessException {

        // Any count other than two returns null without logging anything.
        if (list.size() != 2) {
            return null;
        } else {
            // Logs the raw argument list at debug level before it is applied.
            Timber.d(String.valueOf(list));


            // Starts with UserRole.NONE and false; applyArgs then receives the list and may throw
            // IllegalAccessException.
            TossData seatData = new TossData(UserRole.NONE, false);

            seatData.applyArgs(list);

            return seatData;
        }
    }
}
