// Stand-in for the Zendesk Support SDK (not on Maven Central): the help-centre screen; its intent carries the chosen options; with no help centre here it closes at once.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class HelpCenterActivity extends Activity {

    public static final String EXTRA_CATEGORY_IDS = "zendesk.category_ids";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class Builder {
        private boolean categoriesCollapsed;
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;
        private long[] categoryIds = new long[0];

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean show) {
            showConversationsMenuButton = show;
            return this;
        }

        public Builder withArticlesForCategoryIds(Long... ids) {
            categoryIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                categoryIds[i] = ids[i];
            }
            return this;
        }

        public Intent intent(Context context, Configuration... configurations) {
            // The configurations are dropped here, unlike the SDK, which carries them into the
            // intent; the extra names are this stub's own.
            return new Intent(context, HelpCenterActivity.class)
                    .putExtra("zendesk.categories_collapsed", categoriesCollapsed)
                    .putExtra("zendesk.contact_us_visible", contactUsButtonVisible)
                    .putExtra("zendesk.conversations_menu", showConversationsMenuButton)
                    .putExtra(EXTRA_CATEGORY_IDS, categoryIds);
        }
    }
}
