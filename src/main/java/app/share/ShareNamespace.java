/*
 * Empty final class with no members.
 */
package app.share;

public final class ShareNamespace {}
