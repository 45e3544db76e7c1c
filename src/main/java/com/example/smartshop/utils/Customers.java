/*
 * Groups customer records in the Customer list; each record keeps an id, name, contact details,
 * remarks, tax number and balance in public fields. The two constructors differ only in whether a
 * balance is given. Accessors expose the id, name, balance and remarks to the adapter and other
 * callers.
 */
package com.example.smartshop.utils;

import java.util.List;

public class Customers {
    public List<Customer> Customer;

    public static class Customer {
        public int CustomerId;
        public String CustomerName;
        public String CustomerAddress1;
        public String CustomerAddress2;
        public String CustomerMobile;
        public String CustomerCompanyId;
        public String CustomerRemarks;
        public String CustomerTaxNo;
        public double Balance;

        /**
         * Used when the balance is known; addresses, mobile, company id, remarks and tax number
         * stay null.
         */
        public Customer(int customerId, String customerName, double balance) {
            this.CustomerName = customerName;
            this.CustomerId = customerId;
            this.Balance = balance;
        }

        /**
         * Leaves Balance at 0.0, so getCustomerBalance reports zero for customers built this way.
         */
        public Customer(int customerId, String customerName) {
            this.CustomerName = customerName;
            this.CustomerId = customerId;
        }

        public int getCustomerId() {
            return this.CustomerId;
        }

        public void setCustomerId(int customerId) {
            this.CustomerId = customerId;
        }

        public String getCustomerName() {
            return this.CustomerName;
        }

        public void setCustomerName(String customerName) {
            this.CustomerName = customerName;
        }

        /**
         * The Balance field is read and written under the name CustomerBalance.
         */
        public double getCustomerBalance() {
            return this.Balance;
        }

        public void setCustomerBalance(double customerBalance) {
            this.Balance = customerBalance;
        }

        /**
         * Remarks has only a getter, which returns null unless the field was assigned directly.
         */
        public String getCustomerRemarks(){return this.CustomerRemarks;}
    }
}
