package app.cloud2;

import qk.d0_2;
import qk.f0_2;

import ol.b_2;

import ql.o_2;
import ql.y;

/**
 * CloudHttpClient obtains its upload implementation from this interface's class object.
 */
public interface CloudUploadService {
    @o_2
    b_2<f0_2>
    uploadFile(
            @y String service,
            @ql.a_2 d0_2 requestBody
    );
}
