/*
 * Uploads a local file in two steps: a JSON-RPC "add" request to "katastif/manager" carries the
 * file's MD5, size, service name and metadata. When that reply is HTTP 200 with a non-empty "uri",
 * the file is handed to CloudCommWrapper.uploadFileDirect for that URI. Otherwise the RPC reply is
 * returned as is. A JSON building failure becomes status -106 with an empty JSON body. uploadFile
 * passes its metadata with the query and adds no extra file-manager metadata.
 */
package app.cloud2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.Hashing;

public class CloudFileRequests {

    /**
     * Builds {md5, file_size, service, metadata}. The metadata is copied by a toString round trip,
     * so the caller's object is not changed, and content_type and file_name overwrite any keys of
     * those names.
     */
    private static JSONObject buildMetadata(String filemgrService,
                                            File f, JSONObject jMetadata)
            throws JSONException {
        JSONObject jRoot = new JSONObject();
        jRoot.put("md5", Hashing.md5File(f.getAbsolutePath()));
        jRoot.put("file_size", f.length());
        jRoot.put("service", filemgrService);

        if (jMetadata == null)
            jMetadata = new JSONObject();
        else
            jMetadata = new JSONObject(jMetadata.toString());
        jMetadata.put("content_type", "application/octet-stream");
        jMetadata.put("file_name", f.getName());
        jRoot.put("metadata", jMetadata);

        return jRoot;
    }

    public static CloudResponse uploadWithMetadata(String filemgrService,
                                                   File f, JSONObject queryMetadata,
                                                   JSONObject filemgrMetadata) {
        final CloudCommWrapper cloud = new CloudCommWrapper();
        final CloudResponse result;
        try {
            final JSONObject jQuery = buildMetadata(filemgrService, f,
                    filemgrMetadata);
            result = cloud.sendJsonRpc("katastif/manager", "add",
                    jQuery, queryMetadata);

            if (result == null)
                return null;

            if (result.getStatusCode() == 200) {
                final JSONObject jsonResult =
                        result.getResultObject();
                if (jsonResult != null) {
                    // optString gives an empty string when "uri" is absent, so the length check
                    // alone decides whether the second upload happens.
                    final String url = jsonResult.optString("uri");
                    if (url != null && url.length() > 0) {
                        return cloud.uploadFileDirect(url, f);
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            return new CloudResponse(-106,
                    "{}");
        }
    }

    public static CloudResponse uploadFile(String filemgrService,
                                           File f, JSONObject metadata) {
        return uploadWithMetadata(filemgrService, f, metadata, null);
    }
}
