/*
 * Named, possibly hidden group of child shape items. toContent wraps it in a ShapeGroupContent for
 * the given drawable and layer.
 */
package shape;

import com.airbnb.lottie.n_2;
import content.Content;
import content.ShapeGroupContent;
import java.util.Arrays;
import java.util.List;
import layer.BaseLayer;

public class ShapeGroup implements ShapeContent {
  private final String name;
  private final List<ShapeContent> items;
  private final boolean hidden;

  public ShapeGroup(String name, List<ShapeContent> items, boolean hidden) {
    this.name = name;
    // The list is kept by reference, so later changes made by the caller show through getItems.
    this.items = items;
    this.hidden = hidden;
  }

  @Override
  public Content toContent(n_2 drawable, BaseLayer layer) {
    return new ShapeGroupContent(drawable, layer, this);
  }

  public List<ShapeContent> getItems() {
    return items;
  }

  public String getName() {
    return name;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override public String toString() {
    // Prints each child through its own toString, and items must be non-null here.
    return "ShapeGroup{" + "name='" + name + "'" + " Shapes: " + Arrays.toString(items.toArray()) + '}';
  }
}
