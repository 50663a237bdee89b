/*
 * Immutable description of a shape fill: name, fill rule, color, opacity and a hidden flag.
 * toContent turns it into a FillContent for the given drawable and layer, passing this object in
 * as the source of its values.
 */
package shape;

import android.graphics.Path;
import com.airbnb.lottie.n_2;
import content.Content;
import content.FillContent;
import layer.BaseLayer;
import value.ColorValue;
import value.IntegerValue;

public class ShapeFill implements ShapeContent {
  /**
   * Has no getter and is read only by toString.
   */
  private final boolean fillEnabled;
  private final Path.FillType fillType;
  private final String name;
  private final ColorValue color;
  private final IntegerValue opacity;
  private final boolean hidden;

  /**
   * Stores the references as given, and nothing here checks them for null.
   */
  public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType,
      ColorValue color, IntegerValue opacity, boolean hidden) {
    this.name = name;
    this.fillEnabled = fillEnabled;
    this.fillType = fillType;
    this.color = color;
    this.opacity = opacity;
    this.hidden = hidden;
  }

  @Override public Content toContent(n_2 drawable, BaseLayer layer) {
    return new FillContent(drawable, layer, this);
  }

  public ColorValue getColor() {
    return color;
  }

  /**
   * The Path fill rule, which decides which regions of an overlapping or self-crossing path count
   * as inside.
   */
  public Path.FillType getFillType() {
    return fillType;
  }

  public String getName() {
    return name;
  }

  public IntegerValue getOpacity() {
    return opacity;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override public String toString() {
    return "ShapeFill{" +
        "color=" +
        ", fillEnabled=" + fillEnabled +
        '}';
  }
}
