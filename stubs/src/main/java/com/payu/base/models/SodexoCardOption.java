package com.payu.base.models;

/** Stand-in for a Sodexo (closed-loop wallet) card: its balance, wallet URN and whether the balance was fetched (1), not yet (0) or is to be (-1). */
public class SodexoCardOption extends PaymentOption {
    private String balance;
    private String walletUrn;
    private int fetchedStatus;

    public SodexoCardOption() {
    }

    public SodexoCardOption(String bankName, String balance) {
        super(bankName);
        this.balance = balance;
    }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getWalletUrn() { return walletUrn; }
    public void setWalletUrn(String walletUrn) { this.walletUrn = walletUrn; }
    public int getFetchedStatus() { return fetchedStatus; }
    public void setFetchedStatus(int fetchedStatus) { this.fetchedStatus = fetchedStatus; }
}
