/*
 * Feeds LoginProcess.ServerResponse a successful HTTP reply whose body is HTML instead of the data
 * it expects. The call must return 0 and write neither a login status nor a user token to Paper
 * storage, so their defaults 0 and "NULL" come back.
 */
package com.talbedex.holdingtaxapps;

import com.talbedex.holdingtaxapps.utility.LoginProcess;

import io.paperdb.Paper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/**
 * A login reply that can't be read keeps the user logged out.
 */
public class LoginProcessTest extends WithBackend {

    @Test
    public void unreadableReplyStoresNothing() {
        Response<ResponseBody> reply = Response.success(ResponseBody.create(MediaType.get("text/html"), "<html>Gateway timeout</html>"));

        assertEquals(0, LoginProcess.ServerResponse(reply));
        assertEquals(0, (int) Paper.book().read("LOGIN_STATUS", 0));
        assertEquals("NULL", Paper.book().read("USER_TOKEN", "NULL"));
    }
}
