/*
 * Contract exposing a title plus start and stop controls.
 */
package app.media.player;

public interface MediaController {

    String getTitle();

    void start();

    void stop();

}
