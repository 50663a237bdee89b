package zenvoto.data;

import com.google.gson.Gson;

import xj.a_2;

import app.util.m_2;

/**
 * Builds a default Gson with no custom adapters, used for gsonLazy.
 */
final class GsonFactory extends m_2<Gson> implements a_2<Gson> {

    public static final GsonFactory INSTANCE = new GsonFactory();

    GsonFactory() {
        super(0);
    }

    @Override
    public final Gson a() {
        return new Gson();
    }

}
