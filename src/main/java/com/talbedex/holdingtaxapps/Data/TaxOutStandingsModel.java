/*
 * Carries one outstanding tax demand line and its payment details as a plain mutable bean: every
 * amount, date and id is a string, and two booleans record selection state. Callers fill it
 * through the setters and read it back through the getters. No method computes or checks anything,
 * so sums such as outstanding against paid amounts are left to the caller. Every string field
 * except CalculatedValue starts as an empty string, so its getter returns "" rather than null
 * until set.
 */
package com.talbedex.holdingtaxapps.Data;

public class TaxOutStandingsModel {

    /**
     * These fields cover the demand side: where the property sits, the demand with its quarter and
     * financial year, and the charged, paid and outstanding tax and surcharge. Each defaults to
     * "", so a field never set reads as an empty string, and Double.parseDouble on it throws
     * NumberFormatException.
     */
    private String MunicipalityID = "", WardID = "", LocationId = "",AssesseeID = "",
            DemandType = "",  BillDueDate = "", PropertyTaxValue = "", QtrNo = "", SurchargeValue = "",
            PaidPropertyTaxAmt = "",OSPropertyTaxAmt = "",OSSurchargeAmt = "",PaidSurchargeAmt = ""
            ,PaidAmount = "",Rank = "",DemandTypeID = "",FinYear = "";

    /**
     * These fields cover the payment record: audit stamps, line totals, paid interest and payment
     * ids. They also default to "", and none is derived from the demand fields above.
     */
    private String InsertedBy = "",InsertedOn = "",LineTotal = "",LineTotalRoundOff = ""
             ,PaidCalculatedAmt = "",PaidPropTaxInterest ="",PaidSurchrgInterest = "",PaidTaxAmt = ""
            ,PayArrrearBill = "",PayHeadTypeID = "",PaymentDetailID = "",PaymentID = "",TaxValue = ""
            ,UpdatedBy = "",UpdatedOn = "",payHead = "";

    /**
     * Left at Java's default of false. It is read and written through isChecked and setChecked,
     * which do not follow the field's own name.
     */
    private boolean IsChecked;
    /**
     * This flag is separate from IsChecked and has its own accessors, so setting one never changes
     * the other.
     */
    private boolean isParentCheck = false;

    /**
     * Unlike every other string here it has no initializer, so getCalculatedValue returns null
     * until setCalculatedValue is called.
     */
    String CalculatedValue;

    public String getInsertedBy() {
        return InsertedBy;
    }

    public void setInsertedBy(String insertedBy) {
        InsertedBy = insertedBy;
    }

    public String getInsertedOn() {
        return InsertedOn;
    }

    public void setInsertedOn(String insertedOn) {
        InsertedOn = insertedOn;
    }

    public String getLineTotal() {
        return LineTotal;
    }

    public void setLineTotal(String lineTotal) {
        LineTotal = lineTotal;
    }

    public String getLineTotalRoundOff() {
        return LineTotalRoundOff;
    }

    public void setLineTotalRoundOff(String lineTotalRoundOff) {
        LineTotalRoundOff = lineTotalRoundOff;
    }

    public String getPaidCalculatedAmt() {
        return PaidCalculatedAmt;
    }

    public void setPaidCalculatedAmt(String paidCalculatedAmt) {
        PaidCalculatedAmt = paidCalculatedAmt;
    }

    public String getPaidPropTaxInterest() {
        return PaidPropTaxInterest;
    }

    public void setPaidPropTaxInterest(String paidPropTaxInterest) {
        PaidPropTaxInterest = paidPropTaxInterest;
    }

    public String getPaidSurchrgInterest() {
        return PaidSurchrgInterest;
    }

    public void setPaidSurchrgInterest(String paidSurchrgInterest) {
        PaidSurchrgInterest = paidSurchrgInterest;
    }

    public String getPaidTaxAmt() {
        return PaidTaxAmt;
    }

    public void setPaidTaxAmt(String paidTaxAmt) {
        PaidTaxAmt = paidTaxAmt;
    }

    public String getPayArrrearBill() {
        return PayArrrearBill;
    }

    public void setPayArrrearBill(String payArrrearBill) {
        PayArrrearBill = payArrrearBill;
    }

    public String getPayHeadTypeID() {
        return PayHeadTypeID;
    }

    public void setPayHeadTypeID(String payHeadTypeID) {
        PayHeadTypeID = payHeadTypeID;
    }

    public String getPaymentDetailID() {
        return PaymentDetailID;
    }

    public void setPaymentDetailID(String paymentDetailID) {
        PaymentDetailID = paymentDetailID;
    }

    public String getPaymentID() {
        return PaymentID;
    }

    public void setPaymentID(String paymentID) {
        PaymentID = paymentID;
    }

    public String getTaxValue() {
        return TaxValue;
    }

    public void setTaxValue(String taxValue) {
        TaxValue = taxValue;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public String getUpdatedOn() {
        return UpdatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        UpdatedOn = updatedOn;
    }

    public String getPayHead() {
        return payHead;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field rather than the parameter.
     */
    public void setPayHead(String payHead) {
        this.payHead = payHead;
    }





    public String getMunicipalityID() {
        return MunicipalityID;
    }

    public void setMunicipalityID(String municipalityID) {
        MunicipalityID = municipalityID;
    }

    public String getWardID() {
        return WardID;
    }

    public void setWardID(String wardID) {
        WardID = wardID;
    }

    public String getLocationId() {
        return LocationId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public String getAssesseeID() {
        return AssesseeID;
    }

    public void setAssesseeID(String assesseeID) {
        AssesseeID = assesseeID;
    }

    public String getDemandType() {
        return DemandType;
    }

    public void setDemandType(String demandType) {
        DemandType = demandType;
    }

    public String getFinYear() {
        return FinYear;
    }

    public void setFinYear(String finYear) {
        FinYear = finYear;
    }

    public String getDemandTypeID() {
        return DemandTypeID;
    }

    public void setDemandTypeID(String demandTypeID) {
        DemandTypeID = demandTypeID;
    }

    public String getQtrNo() {
        return QtrNo;
    }

    public void setQtrNo(String qtrNo) {
        QtrNo = qtrNo;
    }

    public String getBillDueDate() {
        return BillDueDate;
    }

    public void setBillDueDate(String billDueDate) {
        BillDueDate = billDueDate;
    }

    public String getPropertyTaxValue() {
        return PropertyTaxValue;
    }

    public void setPropertyTaxValue(String propertyTaxValue) {
        PropertyTaxValue = propertyTaxValue;
    }

    public String getSurchargeValue() {
        return SurchargeValue;
    }

    public void setSurchargeValue(String surchargeValue) {
        SurchargeValue = surchargeValue;
    }

    public String getPaidPropertyTaxAmt() {
        return PaidPropertyTaxAmt;
    }

    public void setPaidPropertyTaxAmt(String paidPropertyTaxAmt) {
        PaidPropertyTaxAmt = paidPropertyTaxAmt;
    }

    public String getPaidSurchargeAmt() {
        return PaidSurchargeAmt;
    }

    public void setPaidSurchargeAmt(String paidSurchargeAmt) {
        PaidSurchargeAmt = paidSurchargeAmt;
    }

    public String getOSPropertyTaxAmt() {
        return OSPropertyTaxAmt;
    }

    /**
     * The parameter is spelled exactly like the field, so without this. the assignment would only
     * overwrite the parameter.
     */
    public void setOSPropertyTaxAmt(String OSPropertyTaxAmt) {
        this.OSPropertyTaxAmt = OSPropertyTaxAmt;
    }

    public String getOSSurchargeAmt() {
        return OSSurchargeAmt;
    }

    public void setOSSurchargeAmt(String OSSurchargeAmt) {
        this.OSSurchargeAmt = OSSurchargeAmt;
    }

    public String getPaidAmount() {
        return PaidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        PaidAmount = paidAmount;
    }

    public String getRank() {
        return Rank;
    }

    public void setRank(String rank) {
        Rank = rank;
    }

    /**
     * Returns false for a new instance.
     */
    public boolean isChecked() {
        return IsChecked;
    }

    public void setChecked(boolean checked) {
        IsChecked = checked;
    }

    /**
     * Returns false for a new instance because the field is explicitly initialised to false.
     */
    public boolean isParentCheck() {
        return isParentCheck;
    }

    public void setParentCheck(boolean parentCheck) {
        isParentCheck = parentCheck;
    }

    /**
     * Returns null, not "", when the value was never set.
     */
    public String getCalculatedValue() {
        return CalculatedValue;
    }

    public void setCalculatedValue(String calculatedValue) {
        CalculatedValue = calculatedValue;
    }
}
