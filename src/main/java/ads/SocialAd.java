package ads;

/** An ad seen in a social app, by where it was seen (LambadaSocialAdUrl). */
public class SocialAd {
    private final String origin;

    public SocialAd(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }
}
