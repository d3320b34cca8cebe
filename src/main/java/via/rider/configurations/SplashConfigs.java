/*
 * Holds splash-screen settings that Jackson builds from the JSON fields layout_name,
 * show_optional_separator and has_pulsing_animation. The stored layout name is turned into an
 * Android layout resource id at call time, through the application's Resources, with a bundled
 * default layout used when no name is set.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;

public class SplashConfigs implements Serializable {

  private String layoutName;
  private boolean showOptionalSeparator;
  private boolean hasPulsingAnimation;

  @JsonCreator
  public SplashConfigs(@JsonProperty("layout_name") String layoutName,
      @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
      @JsonProperty("has_pulsing_animation") boolean hasPulsingAnimation) {
    this.layoutName = layoutName;
    this.showOptionalSeparator = showOptionalSeparator;
    this.hasPulsingAnimation = hasPulsingAnimation;
  }

  /**
   * Looks the id up by name on every call rather than caching it. getIdentifier returns 0 when the
   * package has no layout of that name, and that 0 is returned unchanged.
   */
  public int getLayoutId() {
    Resources resources = ViaRiderApplication.getInstance().getResources();
    int resId;
    if (!TextUtils.isEmpty(this.layoutName)) {
      String packageName = ViaRiderApplication.getInstance().getPackageName();
      resId = resources.getIdentifier(this.layoutName, "layout", packageName);
    } else {
      // In case of null or empty layout name - use default
      resId = R.layout.splash_template_layout;
    }
    return resId;
  }

  @JsonProperty("has_pulsing_animation")
  public boolean hasPulsingAnimation() {
    return hasPulsingAnimation;
  }

  @JsonProperty("show_optional_separator")
  public boolean showOptionalSeparator() {
    return showOptionalSeparator;
  }
}
