// Stand-in for the Forter fraud-prevention SDK: the kinds of account ids it is given.
package com.forter.mobile.fortersdk.models;

public enum ForterAccountIDType {
    MERCHANT_ACCOUNT_ID
}
