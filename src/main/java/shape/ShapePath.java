/*
 * Named shape outline made of an index and ShapeData geometry. toContent turns it into a
 * ShapePathContent for the given drawable and layer.
 */
package shape;

import com.airbnb.lottie.n_2;
import content.Content;
import content.ShapePathContent;
import layer.BaseLayer;
import value.ShapeData;

public class ShapePath implements ShapeContent {
  private final String name;

  /**
   * Has no getter and appears only in toString.
   */
  private final int index;

  private final ShapeData shapeData;

  /**
   * Read through isHidden, and nothing in this class acts on it.
   */
  private final boolean hidden;

  public ShapePath(String name, int index, ShapeData shapeData, boolean hidden) {
    this.name = name;
    this.index = index;
    this.shapeData = shapeData;
    this.hidden = hidden;
  }

  @Override
  public Content toContent(n_2 drawable, BaseLayer layer) {
    return new ShapePathContent(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public ShapeData getShapeData() {
    return shapeData;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public String toString() {
    return "ShapePath{" +
        "name=" + name +
        ", index=" + index +
        '}';
  }
}
