/*
 * Requests the per-platform version strings with one GET and, before returning the body, hands the
 * response headers to the shared cookie store. It is the only request here with no city parameter,
 * so it does not depend on a selected city.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Status;
import com.vallaro.singletons.CacheResSingleton;

import org.springframework.http.HttpEntity;

public class VersionRequest
        extends SpringAndroidSpiceRequest<VersionRequest.VersionResponse> {

    /**
     * Holds one version string per platform (ios, android and windows), and each has only a
     * getter.
     */
    public static class VersionData {
        private String ios;
        private String android;
        private String windows;

        public String getIos() {
            return ios;
        }

        public String getAndroid() {
            return android;
        }

        public String getWindows() {
            return windows;
        }
    }

    public static class VersionResponse extends Status {
        private VersionData data;

        public VersionData getData() {
            return data;
        }
    }

    public VersionRequest() {
        super(VersionResponse.class);
    }

    @Override
    public VersionResponse loadDataFromNetwork() throws Exception {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        String url = Common.ROOT_HTTP + "/" + lang + "/api/version?"
                     + Common.API_VERSION + "&" + Common.DEVICE_TYPE;

        // getForEntity is used instead of getForObject because the headers are needed as well as
        // the body.
        HttpEntity<VersionResponse> entity = this.getRestTemplate().getForEntity(url, VersionResponse.class);
        // Keep the session cookies from the response
        CacheResSingleton.getInstance().getCookieStore().addHeaders(entity.getHeaders());
        return entity.getBody();
    }
}
