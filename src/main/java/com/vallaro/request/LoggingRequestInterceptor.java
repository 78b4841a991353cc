/*
 * Logs each HTTP exchange that passes through a RestTemplate it is attached to: the request URI,
 * method and body before sending, then the status and the body line by line afterwards. Lines
 * longer than PAGE characters are split so that each log call stays within a fixed size.
 */
package com.vallaro.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Largest number of characters written in one log call.
     */
    public static final int PAGE = 4000;

    /**
     * Logs the request, runs the rest of the chain, logs the response and returns the same
     * response object.
     */
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        traceRequest(request, body);
        ClientHttpResponse response = execution.execute(request, body);
        traceResponse(response);
        return response;
    }

    private void traceRequest(HttpRequest request, byte[] body) throws IOException {
        Log.d ("Request", "===========================request begin================================================");
        Log.d ("Request", "URI : " + request.getURI());
        Log.d ("Request", "Method : " + request.getMethod());
        // The body bytes are decoded as UTF-8; an empty body logs an empty string.
        Log.d ("Request", "Request Body : " + new String(body, "UTF-8"));
        Log.d ("Request", "==========================request end================================================");
    }

    private void traceResponse(ClientHttpResponse response) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getBody(), "UTF-8"));

        // The first line is read before the status lines are logged, so a read error stops before
        // any response output.
        String line = bufferedReader.readLine();
        Log.d ("Request", "============================response begin==========================================");
        Log.d ("Request", "status code: " + response.getStatusCode());
        Log.d ("Request", "status text: " + response.getStatusText());
        while (line != null) {
            // long lines are logged in chunks of PAGE characters
            if (line.length() > PAGE) {
                // For a 9000-character line pages is 2, and the chunks cover 0-4000, 4000-8000 and
                // 8000-9000; the loop runs pages+1 times so the remainder is included.
                int pages = line.length() / PAGE;
                for (int i = 0; i <= pages; i++) {
                    int first = i * PAGE;
                    int next = (i + 1) * PAGE;
                    int end = Math.min(next, line.length());

                    String substring = line.substring(first, end);
                    // When the length is an exact multiple of PAGE, e.g. 8000, the last pass gives
                    // first = end = 8000 and an empty chunk, which this check skips.
                    if (substring.length() > 0)
                        Log.d("Request", substring);
                }
            } else {
                // A line of PAGE characters or fewer is logged whole.
                Log.d("Request", line);
            }
            line = bufferedReader.readLine();
        }
        Log.d ("Request", "=======================response end=================================================");

    }
}
