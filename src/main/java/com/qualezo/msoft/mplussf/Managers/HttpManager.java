/*
 * Sends HTTP requests that carry the agent code and an authorization key as headers, and returns
 * the replies either as parsed Response objects or as raw strings. get and BaseRequestParseString
 * run BaseRequest on a new thread and block the caller on a one-count latch until it finishes. The
 * result comes back through the static resultData and responseModel fields, so every caller of
 * these two methods shares those fields. post sends a JSON body, and postQuestionAnswer sends
 * photo bytes with the answer fields as headers; both read the whole reply and parse it with
 * Response.FromJson. Each method catches its own exceptions, so a failure shows up as an empty
 * string or as a Response carrying a description.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;

import com.qualezo.msoft.mplussf.Models.Base.Response;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;

public class HttpManager {
    /**
     * These values are public, static and not final, so a change made anywhere applies to every
     * later BaseRequest call; the timeouts are in milliseconds, so 100000 is 100 seconds.
     */
    public static String REQUEST_METHOD = "GET";
    public static int READ_TIMEOUT = 100000;
    public static int CONNECTION_TIMEOUT = 100000;

    /**
     * The worker thread writes this field and the caller reads it after latch.await; get and
     * BaseRequestParseString both use it.
     */
    private static String resultData;
    /**
     * Only get writes and returns this field; post and postQuestionAnswer declare a local of the
     * same name that hides it.
     */
    private static Response responseModel;

    public static Response get(final Context context, final String agentCode, final String url) {

        resultData = "";
        try {
            // A count of one means the single countDown in the worker releases await, and it runs
            // only after responseModel has been assigned.
            final CountDownLatch latch = new CountDownLatch(1);

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    resultData = BaseRequest(context, agentCode, url);
                    // BaseRequest returns "" for any failure, so an empty reply is treated as no
                    // connection, and the description is set from the cannot_connect_server string
                    // resource.
                    if (!Utils.stringIsNullOrEmpty(resultData))
                        responseModel = Response.FromJson(resultData);
                    else {
                        responseModel = new Response();
                        responseModel.setDescription(context.getString(R.string.cannot_connect_server));
                    }
                    latch.countDown();
                }
            });
            thread.start();
            // The network work runs off the calling thread, but the caller still waits here until
            // the whole request is done.
            latch.await();

        } catch (Exception ex) {
        }
        // The empty catch means an interrupted wait returns whatever the shared field holds at
        // that moment.
        return responseModel;
    }

    public static Response post(Context context, String agentCode, String apiUrl, String data) {
        Response responseModel = new Response();
        try {
            URL url = new URL(apiUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");

            // The body is declared as UTF-8 JSON, and the key and agentCode headers match the ones
            // BaseRequest sends.
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("key", Utils.GetAuthorizationKey(context));
            con.setRequestProperty("agentCode", agentCode);

            // Only a 10-second connect timeout is set here; no read timeout is set, unlike
            // BaseRequest.
            con.setConnectTimeout(10000);

            con.setDoOutput(true);
            con.setDoInput(true);

            DataOutputStream os = null;
            // For null or empty data no body is written, and the POST still goes out when the
            // input stream is opened.
            if (!Utils.stringIsNullOrEmpty(data)) {
                os = new DataOutputStream(con.getOutputStream());
                // UTF-8, as the Content-Type header declares.
                Charset charset = Charset.forName("UTF-8");
                byte[] encodedBytes = data.getBytes(charset);
                os.write(encodedBytes);
                os.flush();
                os.close();
            }

            // getInputStream sends the request; an HTTP error status makes it throw IOException,
            // so control moves to the catch block.
            InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
            BufferedReader reader = new BufferedReader(streamReader);
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line breaks, so a reply spread over several lines is joined into one
            // string before parsing.
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            reader.close();
            streamReader.close();

            String result = stringBuilder.toString();
            con.getResponseMessage();
            con.getContent().toString();
            con.disconnect();
            responseModel = Response.FromJson(result);
            return responseModel;
        } catch (Exception exc) {
            // On failure the caller gets a fresh Response whose only change is the exception
            // message as its description.
            responseModel.setDescription(exc.getMessage());
        }
        return responseModel;
    }

    public static Response postQuestionAnswer(Context context, String agentCode, String apiUrl, QuestionAnswer data) {
        Response responseModel = new Response();
        try {
            // Formats the answer date as day.month.year followed by a 24-hour time, for the date
            // header.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            URL url = new URL(apiUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");

            // The header value is the photo's byte count; a null photo throws here and ends up as
            // the Response description.
            con.setRequestProperty("Content-Lenght", String.valueOf(data.getPhoto().length));
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("key", Utils.GetAuthorizationKey(context));
            con.setRequestProperty("agentCode", agentCode);
            // The answer fields go in request headers, and the body below carries only the raw
            // photo bytes.
            con.setRequestProperty("questionId", String.valueOf(data.getQuestionId()));
            con.setRequestProperty("answer", data.getAnswer());
            con.setRequestProperty("date", dateFormat.format(data.getDate()));
            con.setRequestProperty("guid", data.getGuid());
            con.setRequestProperty("clientCode", data.getClientCode());
            con.setRequestProperty("variantId", String.valueOf(data.getVariantId()));
            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            con.setDoInput(true);

            DataOutputStream os = null;

            // The photo is always written, with no empty check like the one in post.
            os = new DataOutputStream(con.getOutputStream());
            os.write(data.getPhoto());
            os.flush();
            os.close();

            InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
            BufferedReader reader = new BufferedReader(streamReader);
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            reader.close();
            streamReader.close();

            String result = stringBuilder.toString();
            con.getResponseMessage();
            con.getContent().toString();
            con.disconnect();
            responseModel = Response.FromJson(result);
            return responseModel;
        } catch (Exception exc) {
            responseModel.setDescription(exc.getMessage());
        }
        return responseModel;
    }


    /**
     * Works like get but returns the raw reply string without parsing it, so an empty result means
     * the request failed.
     */
    public static String BaseRequestParseString(final Context context, final String agentCode, final String url) {

        resultData = "";
        try {
            final CountDownLatch latch = new CountDownLatch(1);

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    resultData = BaseRequest(context, agentCode, url);
                    latch.countDown();
                }
            });
            thread.start();
            latch.await();

        } catch (Exception ex) {
            // If the wait is interrupted, the exception message replaces the result, so callers
            // may receive that text instead of a reply.
            resultData = ex.getMessage();
        }

        return resultData;
    }

    /**
     * Plain GET that uses the shared REQUEST_METHOD and timeouts and returns the whole body, with
     * line breaks removed.
     */
    public static String BaseRequest(Context context, String agentCode, String apiUrl) {
        String data = "";
        try {
            URL myUrl = new URL(apiUrl);
            HttpURLConnection connection = (HttpURLConnection)
                    myUrl.openConnection();

            connection.setRequestMethod(REQUEST_METHOD);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestProperty("key", Utils.GetAuthorizationKey(context));
            connection.setRequestProperty("agentCode", agentCode);
            // connect opens the link explicitly; getInputStream below reads the reply and throws
            // on an HTTP error status.
            connection.connect();

            InputStreamReader streamReader = new
                    InputStreamReader(connection.getInputStream());

            BufferedReader reader = new BufferedReader(streamReader);
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            reader.close();
            streamReader.close();

            data = stringBuilder.toString();
        } catch (Exception exc) {
        }
        // A malformed URL, a timeout or an error status all end in the empty catch, so "" is the
        // only failure signal.
        return data;
    }

    /**
     * Same as BaseRequest, except that the read and connect timeouts are fixed at 10 seconds;
     * REQUEST_METHOD is still the shared field.
     */
    public static String BaseRequest1(Context context, String agentCode, String apiUrl) {
        String data = "";
        try {
            URL myUrl = new URL(apiUrl);
            HttpURLConnection connection = (HttpURLConnection)
                    myUrl.openConnection();

            connection.setRequestMethod(REQUEST_METHOD);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestProperty("key", Utils.GetAuthorizationKey(context));
            connection.setRequestProperty("agentCode", agentCode);
            connection.connect();

            InputStreamReader streamReader = new
                    InputStreamReader(connection.getInputStream());

            BufferedReader reader = new BufferedReader(streamReader);
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            reader.close();
            streamReader.close();

            data = stringBuilder.toString();
        } catch (Exception exc) {
        }
        return data;
    }
}
