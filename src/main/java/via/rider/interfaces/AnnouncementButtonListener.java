/*
 * Receives the AnnouncementButtonAction of a clicked announcement button.
 */
package via.rider.interfaces;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public interface AnnouncementButtonListener {
    void onAnnouncementButtonClick(AnnouncementButtonAction _action);
}
