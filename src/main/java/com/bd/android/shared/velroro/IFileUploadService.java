package com.bd.android.shared.velroro;

import fz.o_2;
import fz.y_2;

import xw.c0_2;
import xw.e0_2;

/**
 * A single call that takes the target URL and the request body as arguments.
 */
public interface IFileUploadService {
	@o_2
	dz.d_2<e0_2> uploadFile(@y_2 String url, @fz.a_2 c0_2 body);
}
