/*
 * Groups unit records in the Unit list, each an id paired with a name. Equality and hashing both
 * use the name and the id, so units compare consistently and work in hash-based collections.
 * toString returns the bare name for any widget that shows objects by their string form.
 */
package com.example.smartshop.utils;

import java.util.List;
import java.util.Objects;

public class Units {
    public List<Unit> Unit;

    public static class Unit {
        public int UnitId;
        public String UnitName;

        public Unit(int unitId, String unitName) {
            this.UnitId = unitId;
            this.UnitName = unitName;
        }

        public int getUnitId() {
            return this.UnitId;
        }

        public void setUnitId(int unitId) {
            this.UnitId = unitId;
        }

        public String getUnitName() {
            return this.UnitName;
        }

        public void setUnitName(String unitName) {
            this.UnitName = unitName;
        }

        /**
         * Returns only the name, so two units with different ids print the same when their names
         * match.
         */
        public String toString(){
            return this.UnitName;
        }

        /**
         * Requires both an equal name and an equal id, and the name test is case-sensitive:
         * Unit(1, "Kg") equals Unit(1, "Kg") but not Unit(1, "kg") or Unit(2, "Kg").
         */
        public boolean equals(Object obj) {
            if(obj instanceof Unit) {
                Unit   other = (Unit) obj;
                return (other.getUnitName().equals(UnitName) && (other.getUnitId() == this.UnitId));
            }
            return false;
        }

        /**
         * Built from the same name and id as equals, so equal units share a hash code.
         */
        public int hashCode() {
            return Objects.hash(UnitName, UnitId);
        }
    }
}
