package buildinfo;

import com.chilisecurity.security.R;

/**
 * Build information kept as resources: the build flavor name ("beta" builds use the beta sign-in
 * endpoints).
 */
public final class BuildInfo {

    public static final int buildFlavorRes = R.string.build_flavor;

    private BuildInfo() {
    }
}
