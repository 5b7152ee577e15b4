/*
 * Builds AlertDialog popups and turns server error bodies into messages for the user. DialogBox
 * and Dialog show a titled message with an icon and an OK button, and Dialog2 shows a bare
 * message. All three are non-cancelable, so only OK closes them, and a failure to show one is
 * logged. ErrorDialogBox and ErrorDialogBox_Return read a Retrofit error body as JSON and compare
 * its ErrorCode with ErrorResponseCode constants. Depending on the result, they pick one of those
 * popups or open LoginActivity, and the second method also returns a label that the caller can
 * branch on.
 */
package com.talbedex.holdingtaxapps.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.ErrorResponseCode;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class PopupDialog {

    /**
     * Takes a title, message and icon resource and shows them with a single OK button that only
     * dismisses the alert.
     */
    public static void DialogBox(Context context, String title, String message, int Img) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(title)
                    .setMessage(message)
                    .setIcon(Img)
                    .setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            builder1.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Shows the message alone, with no title or icon; both error readers fall back to it for
     * errors they don't recognise.
     */
    public static void Dialog2(Context context, String message) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            builder1.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Has the same shape as DialogBox: title, icon, message and an OK button that only dismisses.
     */
    public static void Dialog(Context context, String title, String message, int Img) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(title)
                    .setMessage(message)
                    .setIcon(Img)
                    .setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            builder1.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Reads the error body, which OkHttp lets a caller consume only once, so the caller must not
     * have read it already. A body that is not JSON, or that has no Message, throws and is caught,
     * and nothing is shown.
     */
    public static void ErrorDialogBox(Context context, Response<ResponseBody> response) {
        try {
            String results = response.errorBody().string();
            JSONObject jsonObject = new JSONObject(results);
            String Message = jsonObject.getString("Message");
            String title = context.getString(R.string.error_header);

            // "ErrorCode" is read only when the object has more than one key. An error with only a
            // message, or with other keys but no ErrorCode, falls through to the plain dialog.
            if (jsonObject.length() > 1) {
                String ErrorCode = jsonObject.optString("ErrorCode");
                // String.matches treats each constant as a regex that must match the whole code.
                // For any of these six codes, the server message is shown under the error title.
                if (ErrorCode.matches(ErrorResponseCode.ProfileDoesNotExist) || ErrorCode.matches(ErrorResponseCode.ProfileNotVerified) || ErrorCode.matches(ErrorResponseCode.PhoneAlreadyExist)
                        || ErrorCode.matches(ErrorResponseCode.IncorrectPassword) || ErrorCode.matches(ErrorResponseCode.AssesseeAlreadyMapped) || ErrorCode.matches(ErrorResponseCode.AssesseeNotFound)) {
                    DialogBox(context, title, Message, R.drawable.ic_error_red);
                } else if (ErrorCode.matches(ErrorResponseCode.InvalidOTP)) {
                    // For an invalid OTP, the server message becomes the title and a fixed
                    // explanation becomes the body.
                    DialogBox(context, jsonObject.getString("Message"), "Invalid OTP Code. Make sure your have entered the OTP correctly.",
                            R.drawable.ic_error_red);
                } else if (ErrorCode.matches(ErrorResponseCode.AuthenticationRequired)) {
                    // An authentication error opens the login screen and shows no popup.
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Dialog2(context, Message);
                }
            } else {
                Dialog2(context, Message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a label for the error. Each recognised code gives a fixed name, and "Exception"
     * means the body could not be read or parsed or had no Message. "" comes back when a multi-key
     * body carries an unlisted code, or when a plain message falls through to Dialog2. Some labels
     * come with a popup and some without.
     */
    public static String ErrorDialogBox_Return(Context context, Response<ResponseBody> response) {
        String errorCode = "";
        try {
            String results = response.errorBody().string();
            JSONObject jsonObject = new JSONObject(results);
            String Title = context.getString(R.string.error_header);
            String Message = jsonObject.getString("Message");

            // With more than one key, an unlisted ErrorCode shows nothing and returns "". A body
            // without ErrorCode is read by its message, like a message-only one.
            if (jsonObject.length() > 1 && jsonObject.has("ErrorCode")) {
                String ErrorCode = jsonObject.getString("ErrorCode");
                if (ErrorCode.matches(ErrorResponseCode.AuthenticationRequired)) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    errorCode = "AuthenticationError";
                } else if (ErrorCode.matches(ErrorResponseCode.ProfileAlreadyExist)) {
                    // ProfileAlreadyExist, ProfileNotVerified and AssesseeNotFound return their
                    // label without showing anything, so any message is left to the caller.
                    errorCode = "ProfileAlreadyExist";
                } else if (ErrorCode.matches(ErrorResponseCode.ProfileNotVerified)) {
                    errorCode = "ProfileNotVerified";
                } else if (ErrorCode.matches(ErrorResponseCode.PhoneAlreadyExist)) {
                    PopupDialog.Dialog(context, Title, Message, R.drawable.ic_error_red);
                    errorCode = "PhoneAlreadyExist";
                } else if (ErrorCode.matches(ErrorResponseCode.ProfileDoesNotExist)) {
                    PopupDialog.Dialog(context, context.getResources().getString(R.string.error_header), Message, R.drawable.ic_error_red);
                    errorCode = "ProfileDoesNotExist";
                } else if (ErrorCode.matches(ErrorResponseCode.AssesseeAlreadyMapped)) {
                    PopupDialog.Dialog(context, context.getResources().getString(R.string.error_header), Message, R.drawable.ic_error_red);
                    errorCode = "AssesseeAlreadyMapped";
                } else if (ErrorCode.matches(ErrorResponseCode.AssesseeNotFound)) {
                    errorCode = "AssesseeNotFound";
                } else if (ErrorCode.matches(ErrorResponseCode.OldIncorrectPassword)) {
                    PopupDialog.Dialog(context, context.getResources().getString(R.string.error_header), Message, R.drawable.ic_error_red);
                    errorCode = "OldIncorrectPassword";
                }
            } else {
                // These two messages are matched as whole-string regexes, so the period in the
                // first one matches any character. Example: a body
                // {"Message":"Email_Already_Exist"} shows a titled popup and returns
                // "Email_Already_Exist".
                if (Message.matches("No assessee found for this profile.")) {
                    errorCode = "No_Assessee";
                } else if (Message.matches("Email_Already_Exist")) {
                    errorCode = "Email_Already_Exist";
                    DialogBox(context, Title, Message, R.drawable.ic_error_red);
                } else {
                    Dialog2(context, Message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = "Exception";
        }
        return errorCode;
    }
}
