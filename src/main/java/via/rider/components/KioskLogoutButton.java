/*
 * Kiosk logout control made of an inflated title and icon; any click posts a LogoutEvent on the
 * application event bus. Styled attributes from the layout can set the text size, icon size and
 * title font. Dimension resources and the medium typeface string serve as the defaults.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.ViaRiderStyleables;
import via.rider.eventbus.event.LogoutEvent;

public class KioskLogoutButton extends ConstraintLayout {

    private CustomTextView titleView;
    private ImageView iconView;


    public KioskLogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    @CallSuper
    protected void initView(Context context, AttributeSet attrs) {

        // Inflation has to come first, because the findViewById calls below look up the title and
        // icon it creates.
        inflate(getContext(), R.layout.kiosk_logout_button, this);

        setOnClickListener(v ->
            ViaRiderApplication.getInstance()
                    .getEventBus()
                    .post(new LogoutEvent()));

        titleView = findViewById(R.id.tvLogout);
        iconView = findViewById(R.id.ivLogout);
        // With no attributes, the sizes and font from the inflated layout are kept.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ViaRiderStyleables.KioskLogoutButton);
            int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_text_size);
            int defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_icon_size);

            // index 2: text size, index 0: icon size
            int textSize = a.getDimensionPixelSize(2, defaultTextSize);
            int iconSize = a.getDimensionPixelSize(0, defaultIconSize);

            // getDimensionPixelSize has already converted the size to pixels, so it is applied in
            // pixel units.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // This cast holds only while the icon's parent in the inflated layout is a
            // ConstraintLayout.
            LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
            iconLayoutParams.width = iconSize;
            iconLayoutParams.height = iconSize;
            iconView.setLayoutParams(iconLayoutParams);


            // index 1: font type
            String fontType = (String) a.getText(1);
            // Font text that is empty, and not only absent, falls back to the medium typeface
            // string.
            if (TextUtils.isEmpty(fontType)) {
                fontType = context.getString(R.string.typeface_medium);
            }
            titleView.setFontFamily(fontType);

            // Recycling hands the TypedArray back for reuse, so it must not be read after this
            // line.
            a.recycle();
        }
    }

}
