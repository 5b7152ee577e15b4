/*
 * String codes for server validation errors. All thirteen values differ, but prefixes repeat
 * (ANF0009 and ANF0010, PE0004 and PE0006), so a check must compare the whole string, not the
 * prefix.
 */
package com.talbedex.holdingtaxapps.retrofit;

/**
 * Project : Municipal Holding Tax
 * Description: API Error Response Code for validation
 */

public class ErrorResponseCode {

    public static final String AuthenticationRequired = "AR0001";
    public static final String TokenExpierd = "TE0002";
    public static final String AccountVerificationRequired = "AV0003";
    public static final String ProfileAlreadyExist = "PE0004";
    public static final String InvalidOTP = "IO0005";
    public static final String ProfileNotVerified = "PE0006";
    public static final String IncorrectPassword = "PIC0007";
    public static final String ProfileDoesNotExist = "PC0008";
    public static final String AssesseeNotFound = "ANF0009";
    public static final String AssesseeAlreadyMapped = "ANF0010";
    public static final String OldIncorrectPassword = "OPI0011";
    public static final String PhoneAlreadyExist = "PAE0013";
    public static final String UnknownError = "UE500";

}
