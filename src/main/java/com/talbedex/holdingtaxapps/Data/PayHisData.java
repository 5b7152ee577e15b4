/*
 * Holds one payment's id, net amount and receive date as strings, all set by the constructor. It
 * also carries holding and assessee fields (title, municipality, holding_no, word_id, location_id,
 * ass_id, ass_name, munic_name) that only their setters fill.
 */
package com.talbedex.holdingtaxapps.Data;

public class PayHisData {

    /**
     * Fields without a constructor argument stay null until their setter runs.
     */
    String title, municipality, holding_no, word_id, location_id, ass_id, ass_name, munic_name,PaymentID,PaymentReceiveDate,NetAmount;
    /**
     * Arguments come as id, amount, date, unlike the field order: new PayHisData("P1", "500", d)
     * sets NetAmount to "500".
     */
    public PayHisData(String PaymentID, String NetAmount, String PaymentReceiveDate ) {

        this.PaymentID = PaymentID;
        this.NetAmount = NetAmount;
        this.PaymentReceiveDate = PaymentReceiveDate;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getHolding_no() {
        return holding_no;
    }

    public void setHolding_no(String holding_no) {
        this.holding_no = holding_no;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getAss_id() {
        return ass_id;
    }

    public void setAss_id(String ass_id) {
        this.ass_id = ass_id;
    }

    public String getAss_name() {
        return ass_name;
    }

    public void setAss_name(String ass_name) {
        this.ass_name = ass_name;
    }

    public String getMunic_name() {
        return munic_name;
    }

    public void setMunic_name(String munic_name) {
        this.munic_name = munic_name;
    }

    public String getPaymentID() {
        return PaymentID;
    }

    public void setPaymentID(String paymentID) {
        PaymentID = paymentID;
    }

    /**
     * Kept as the text given; any sum or comparison must parse it first.
     */
    public String getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(String netAmount) {
        NetAmount = netAmount;
    }

    /**
     * Returned exactly as passed in; no date parsing happens here.
     */
    public String getPaymentReceiveDate() {
        return PaymentReceiveDate;
    }

    public void setPaymentReceiveDate(String paymentReceiveDate) {
        PaymentReceiveDate = paymentReceiveDate;
    }
}
