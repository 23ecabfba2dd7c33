// Stand-in for Login with Amazon's AccountData (vendor sign-in library that no registry serves).
package com.amazon.identity.auth.device.dataobject;

public class AccountData {
    private final String customerId;

    public AccountData(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
