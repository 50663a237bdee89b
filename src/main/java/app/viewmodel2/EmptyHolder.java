/*
 * Class with no fields or methods; instances carry no data.
 */
package app.viewmodel2;

public class EmptyHolder {
}
