/*
 * Carries four int values per TranID record, named MaxB2BId, MaxB2CId, MaxReturnId and
 * MaxReceiptId, with no logic.
 */
package com.example.smartshop.utils;

import java.util.List;

public class TranIDs {
    public List<TranID> TranID;

    public static class TranID{
        public int MaxB2BId;
        public int MaxB2CId;
        public int MaxReturnId;
        public int MaxReceiptId;
    }
}
