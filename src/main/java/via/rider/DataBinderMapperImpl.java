/*
 * Maps Android layout resource ids and root-view tags to this module's data-binding classes, and
 * binding-variable ids to their names. A table turns an R.layout id into a local number from 1 to
 * 37, which selects a switch case in either getDataBinder overload. Each case checks the root
 * view's tag against a fixed string before it builds the binding, and throws if the tag does not
 * match. Layouts missing from the table yield null, and collectDependencies lists two more
 * mappers. getLayoutId goes the other way, from a tag string back to a resource id through a
 * separate map, and convertBrIdToString reads a fixed id-to-name table; every table is filled once
 * in a static initializer and only read afterwards.
 */
package via.rider;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import maacom.saptco.R;

import via.rider.databinding.AddressBubbleBinding;
import via.rider.databinding.BubbleLiveEtaWindowBinding;
import via.rider.databinding.ConsentManagerBinding;
import via.rider.databinding.ConsentManagerIntroViewBinding;
import via.rider.databinding.CustomButtonBinding;
import via.rider.databinding.DataTrackingBinding;
import via.rider.databinding.EmailNotVerifiedComponentLayoutBinding;
import via.rider.databinding.ExpenseCodeMandatoryViewNewBinding;
import via.rider.databinding.GenericBottomSheetBinding;
import via.rider.databinding.GenericBottomSheetBinding2;
import via.rider.databinding.LayoutMapToolbarBinding;
import via.rider.databinding.LayoutProposalBinding;
import via.rider.databinding.LayoutProposalsBottomSheetBinding;
import via.rider.databinding.LayoutSuggestionsItemNewBinding;
import via.rider.databinding.LayoutToggleWithTextBinding;
import via.rider.databinding.ManualSelectionLayoutBinding;
import via.rider.databinding.MultiLegDetailsBinding;
import via.rider.databinding.MultiLegZoomButtonBinding2;
import via.rider.databinding.PassengersBubbleBinding;
import via.rider.databinding.PickupDropoffBinding;
import via.rider.databinding.PlusOneChangeBinding;
import via.rider.databinding.PoiSelectionLayoutBinding;
import via.rider.databinding.PrivacySettingItemBinding;
import via.rider.databinding.ProfileDataBinding;
import via.rider.databinding.ProposalBinding;
import via.rider.databinding.ProposalItemBinding;
import via.rider.databinding.ProposalsHeaderBinding;
import via.rider.databinding.PublicTransportTimetableBinding;
import via.rider.databinding.PublicTransportationLineDetailsViewBinding;
import via.rider.databinding.PublicTransportationTimetableBottomLayoutBinding;
import via.rider.databinding.RideMapViewBinding;
import via.rider.databinding.RideSheetBinding;
import via.rider.databinding.TicketButtonNewLayoutBinding;
import via.rider.databinding.TripDetailsBinding;
import via.rider.databinding.TripSupportBinding;
import via.rider.databinding.TripSupportButtonLayoutNewBinding;

/**
 * Holds no instance state: both getDataBinder overloads, getLayoutId and convertBrIdToString read
 * only the static tables declared below, so one instance can serve any number of calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing
   * key. getDataBinder relies on that to tell a layout outside this table apart from a real entry.
   * Each of the 37 values is distinct and serves both as a lookup value and as a switch label.
   */
  private static final int LAYOUT_ACTIVITYCONSENTTYPES = 1;

  private static final int LAYOUT_ACTIVITYMAP = 2;

  private static final int LAYOUT_ADDREMOVEPASSENGERSLAYOUT = 3;

  private static final int LAYOUT_ADDRESSBOTTOMLAYOUT = 4;

  private static final int LAYOUT_BUBBLELIVEETAWINDOW = 5;

  private static final int LAYOUT_CHANGEPLUSONETYPESLAYOUT = 6;

  private static final int LAYOUT_CONSENTMANAGERINTROACTIVITY = 7;

  private static final int LAYOUT_CONSENTMANAGERINTROVIEW = 8;

  private static final int LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT = 9;

  private static final int LAYOUT_EXPENSECODEMANDATORYVIEWNEW = 10;

  /**
   * One of the 11 layouts whose binding is built from a View array; each of these also has a case
   * in the View[] overload of getDataBinder.
   */
  private static final int LAYOUT_LAYOUTFLOATINGPINVIEW = 11;

  private static final int LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW = 12;

  private static final int LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW = 13;

  private static final int LAYOUT_LAYOUTMAPTOOLBAR = 14;

  private static final int LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW = 15;

  private static final int LAYOUT_LAYOUTPROPOSAL = 16;

  private static final int LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET = 17;

  private static final int LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW = 18;

  private static final int LAYOUT_LAYOUTSUGGESTIONSITEMNEW = 19;

  private static final int LAYOUT_LAYOUTTOGGLEWITHTEXT = 20;

  private static final int LAYOUT_MANUALSELECTIONLAYOUT = 21;

  private static final int LAYOUT_MULTILEGBOTTOMLAYOUT = 22;

  private static final int LAYOUT_MULTILEGVIEW = 23;

  private static final int LAYOUT_MULTILEGZOOMBUTTON = 24;

  private static final int LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT = 25;

  private static final int LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT = 26;

  private static final int LAYOUT_POISELECTIONLAYOUT = 27;

  private static final int LAYOUT_PRIVACYSETTINGITEM = 28;

  private static final int LAYOUT_PROFILE = 29;

  private static final int LAYOUT_PROPOSALSHEADER = 30;

  private static final int LAYOUT_PUBLICTRANSPORTATIONLINEDETAILSVIEW = 31;

  private static final int LAYOUT_PUBLICTRANSPORTATIONTIMETABLEBOTTOMLAYOUT = 32;

  private static final int LAYOUT_PUBLICTRANSPORTATIONTIMETABLEVIEW = 33;

  private static final int LAYOUT_TICKETBUTTONNEWLAYOUT = 34;

  private static final int LAYOUT_TRIPSUPPORTBUTTONLAYOUT = 35;

  private static final int LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW = 36;

  /**
   * The highest local number, 37, is also the lookup table's initial capacity and entry count.
   * Adding a layout needs a new number here, a put in the static block, a case in getDataBinder
   * and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_VIEWPUBLICTRANSPORTMODAL = 37;

  /**
   * Keyed by R.layout resource id, valued by the local numbers above, and sized for its 37 entries
   * so the static block fills it without growing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(37);

  static {
    // Each put pairs one resource id with its local number. If two layouts shared a number, the
    // switch would build the wrong binding class for one of them. A layout left out here makes
    // getDataBinder return null for it even though its case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_consent_types, LAYOUT_ACTIVITYCONSENTTYPES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_map, LAYOUT_ACTIVITYMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_remove_passengers_layout, LAYOUT_ADDREMOVEPASSENGERSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.address_bottom_layout, LAYOUT_ADDRESSBOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bubble_live_eta_window, LAYOUT_BUBBLELIVEETAWINDOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.change_plus_one_types_layout, LAYOUT_CHANGEPLUSONETYPESLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consent_manager_intro_activity, LAYOUT_CONSENTMANAGERINTROACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consent_manager_intro_view, LAYOUT_CONSENTMANAGERINTROVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.email_not_verified_component_layout, LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expense_code_mandatory_view_new, LAYOUT_EXPENSECODEMANDATORYVIEWNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_floating_pin_view, LAYOUT_LAYOUTFLOATINGPINVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_idle_bottom_buttons_view, LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_immediate_prebooking_shadow_view, LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_map_toolbar, LAYOUT_LAYOUTMAPTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_origin_confirm_button_view, LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_proposal, LAYOUT_LAYOUTPROPOSAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_proposals_bottom_sheet, LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_proposals_prescheduling_view, LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_suggestions_item_new, LAYOUT_LAYOUTSUGGESTIONSITEMNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_toggle_with_text, LAYOUT_LAYOUTTOGGLEWITHTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.manual_selection_layout, LAYOUT_MANUALSELECTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_leg_bottom_layout, LAYOUT_MULTILEGBOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_leg_view, LAYOUT_MULTILEGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_leg_zoom_button, LAYOUT_MULTILEGZOOMBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pickup_dropoff_bottom_layout, LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pickup_dropoff_floating_bubble_layout, LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.poi_selection_layout, LAYOUT_POISELECTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.privacy_setting_item, LAYOUT_PRIVACYSETTINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile, LAYOUT_PROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.proposals_header, LAYOUT_PROPOSALSHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.public_transportation_line_details_view, LAYOUT_PUBLICTRANSPORTATIONLINEDETAILSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.public_transportation_timetable_bottom_layout, LAYOUT_PUBLICTRANSPORTATIONTIMETABLEBOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.public_transportation_timetable_view, LAYOUT_PUBLICTRANSPORTATIONTIMETABLEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ticket_button_new_layout, LAYOUT_TICKETBUTTONNEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trip_support_button_layout, LAYOUT_TRIPSUPPORTBUTTONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trip_support_button_layout_new, LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_public_transport_modal, LAYOUT_VIEWPUBLICTRANSPORTMODAL);
  }

  /**
   * Builds a new two-element list on every call, holding the androidx base-adapters mapper and a
   * second DataBinderMapperImpl from another package, each freshly constructed.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two adds. The caller gets its own mutable ArrayList, so
    // changes it makes do not reach later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.example.mvvm_statmachine.DataBinderMapperImpl());
    return result;
  }

  /**
   * Single-root overload: covers all 37 layouts, and wraps the view in a one-element array for the
   * bindings whose constructors take a View array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown ids give 0, so a layout id never put in the static block skips the whole block and
    // reaches return null without touching the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known, so views of layouts outside this table are
      // never inspected. A null tag throws RuntimeException before any case runs, so a view that
      // lacks its binding tag fails here rather than with a tag-mismatch message.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws IllegalArgumentException, and each number
      // from 1 to 37 has a case. For example, R.layout.profile maps to 29 and reaches
      // LAYOUT_PROFILE: tag "layout/profile_0" returns a ProfileDataBinding, while tag
      // "layout/proposals_header_0" throws "The tag for profile is invalid. Received:
      // layout/proposals_header_0".
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONSENTTYPES: {
          // equals is called on the literal, so a tag of another type, such as an Integer, simply
          // compares false and leads to the throw below rather than to a ClassCastException.
          if ("layout/activity_consent_types_0".equals(tag)) {
            return new DataTrackingBinding(component, view);
          }
          // String concatenation calls the tag's toString, so the message shows whatever object
          // was stored as the tag, not only strings.
          throw new IllegalArgumentException("The tag for activity_consent_types is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAP: {
          if ("layout/activity_map_0".equals(tag)) {
            return new RideMapViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_map is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDREMOVEPASSENGERSLAYOUT: {
          if ("layout/add_remove_passengers_layout_0".equals(tag)) {
            return new PassengersBubbleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for add_remove_passengers_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDRESSBOTTOMLAYOUT: {
          if ("layout/address_bottom_layout_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root is wrapped in a
            // one-element array. The array overload reaches the same constructor with the caller's
            // full array.
            return new GenericBottomSheetBinding2(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_BUBBLELIVEETAWINDOW: {
          if ("layout/bubble_live_eta_window_0".equals(tag)) {
            return new BubbleLiveEtaWindowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bubble_live_eta_window is invalid. Received: " + tag);
        }
        case  LAYOUT_CHANGEPLUSONETYPESLAYOUT: {
          if ("layout/change_plus_one_types_layout_0".equals(tag)) {
            return new PlusOneChangeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for change_plus_one_types_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CONSENTMANAGERINTROACTIVITY: {
          if ("layout/consent_manager_intro_activity_0".equals(tag)) {
            return new ConsentManagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for consent_manager_intro_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CONSENTMANAGERINTROVIEW: {
          if ("layout/consent_manager_intro_view_0".equals(tag)) {
            return new ConsentManagerIntroViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for consent_manager_intro_view is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT: {
          if ("layout/email_not_verified_component_layout_0".equals(tag)) {
            return new EmailNotVerifiedComponentLayoutBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPENSECODEMANDATORYVIEWNEW: {
          if ("layout/expense_code_mandatory_view_new_0".equals(tag)) {
            return new ExpenseCodeMandatoryViewNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for expense_code_mandatory_view_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFLOATINGPINVIEW: {
          if ("layout/layout_floating_pin_view_0".equals(tag)) {
            // The binding class name does not follow the layout name here. The case label alone
            // decides which class is built, so only this switch ties layout_floating_pin_view to
            // PickupDropoffBinding.
            return new PickupDropoffBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW: {
          if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
            return new TripDetailsBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW: {
          if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
            return new ProposalBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMAPTOOLBAR: {
          if ("layout/layout_map_toolbar_0".equals(tag)) {
            return new LayoutMapToolbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_map_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW: {
          if ("layout/layout_origin_confirm_button_view_0".equals(tag)) {
            return new CustomButtonBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_origin_confirm_button_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSAL: {
          if ("layout/layout_proposal_0".equals(tag)) {
            return new LayoutProposalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposal is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSALSBOTTOMSHEET: {
          if ("layout/layout_proposals_bottom_sheet_0".equals(tag)) {
            return new LayoutProposalsBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposals_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROPOSALSPRESCHEDULINGVIEW: {
          if ("layout/layout_proposals_prescheduling_view_0".equals(tag)) {
            return new ProposalItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_proposals_prescheduling_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSUGGESTIONSITEMNEW: {
          if ("layout/layout_suggestions_item_new_0".equals(tag)) {
            return new LayoutSuggestionsItemNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_suggestions_item_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOGGLEWITHTEXT: {
          if ("layout/layout_toggle_with_text_0".equals(tag)) {
            return new LayoutToggleWithTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_toggle_with_text is invalid. Received: " + tag);
        }
        case  LAYOUT_MANUALSELECTIONLAYOUT: {
          if ("layout/manual_selection_layout_0".equals(tag)) {
            return new ManualSelectionLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for manual_selection_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTILEGBOTTOMLAYOUT: {
          if ("layout/multi_leg_bottom_layout_0".equals(tag)) {
            return new GenericBottomSheetBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for multi_leg_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTILEGVIEW: {
          if ("layout/multi_leg_view_0".equals(tag)) {
            return new MultiLegDetailsBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for multi_leg_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTILEGZOOMBUTTON: {
          if ("layout/multi_leg_zoom_button_0".equals(tag)) {
            // Unlike multi_leg_bottom_layout and multi_leg_view, this binding takes a single View,
            // so this layout has no case in the array overload.
            return new MultiLegZoomButtonBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for multi_leg_zoom_button is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKUPDROPOFFBOTTOMLAYOUT: {
          if ("layout/pickup_dropoff_bottom_layout_0".equals(tag)) {
            return new RideSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for pickup_dropoff_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKUPDROPOFFFLOATINGBUBBLELAYOUT: {
          if ("layout/pickup_dropoff_floating_bubble_layout_0".equals(tag)) {
            return new AddressBubbleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for pickup_dropoff_floating_bubble_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_POISELECTIONLAYOUT: {
          if ("layout/poi_selection_layout_0".equals(tag)) {
            return new PoiSelectionLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for poi_selection_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PRIVACYSETTINGITEM: {
          if ("layout/privacy_setting_item_0".equals(tag)) {
            return new PrivacySettingItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for privacy_setting_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILE: {
          if ("layout/profile_0".equals(tag)) {
            return new ProfileDataBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for profile is invalid. Received: " + tag);
        }
        case  LAYOUT_PROPOSALSHEADER: {
          if ("layout/proposals_header_0".equals(tag)) {
            return new ProposalsHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for proposals_header is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLICTRANSPORTATIONLINEDETAILSVIEW: {
          if ("layout/public_transportation_line_details_view_0".equals(tag)) {
            return new PublicTransportationLineDetailsViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for public_transportation_line_details_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLICTRANSPORTATIONTIMETABLEBOTTOMLAYOUT: {
          if ("layout/public_transportation_timetable_bottom_layout_0".equals(tag)) {
            return new PublicTransportationTimetableBottomLayoutBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for public_transportation_timetable_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLICTRANSPORTATIONTIMETABLEVIEW: {
          if ("layout/public_transportation_timetable_view_0".equals(tag)) {
            // Both public_transportation_timetable_view and view_public_transport_modal build a
            // PublicTransportTimetableBinding. Each still checks its own tag, so a view carrying
            // one layout's tag is rejected when passed with the other layout's id.
            return new PublicTransportTimetableBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for public_transportation_timetable_view is invalid. Received: " + tag);
        }
        case  LAYOUT_TICKETBUTTONNEWLAYOUT: {
          if ("layout/ticket_button_new_layout_0".equals(tag)) {
            return new TicketButtonNewLayoutBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUT: {
          if ("layout/trip_support_button_layout_0".equals(tag)) {
            return new TripSupportBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW: {
          if ("layout/trip_support_button_layout_new_0".equals(tag)) {
            // The last of the 11 array-taking cases in this overload; the wrapped array always has
            // length 1 here.
            return new TripSupportButtonLayoutNewBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPUBLICTRANSPORTMODAL: {
          if ("layout/view_public_transport_modal_0".equals(tag)) {
            return new PublicTransportTimetableBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_public_transport_modal is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the table gave 0 for layoutId, which tells the caller this mapper has no
    // binding for that id.
    return null;
  }

  /**
   * Multi-root overload: has cases for only the 11 layouts whose bindings take a View array. For
   * the other 26 local numbers the switch has no case, so the method returns null even when the
   * tag would match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup, which guarantees that views[0] exists
    // below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; tags on the other views in the array are not read
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, R.layout.profile maps to 29, which has no case here, so the call falls out of
      // the switch and returns null. R.layout.multi_leg_view maps to 23, and with tag
      // "layout/multi_leg_view_0" on views[0] it returns a MultiLegDetailsBinding built from the
      // whole array.
      switch(localizedLayoutId) {
        case  LAYOUT_ADDRESSBOTTOMLAYOUT: {
          if ("layout/address_bottom_layout_0".equals(tag)) {
            return new GenericBottomSheetBinding2(component, views);
          }
          throw new IllegalArgumentException("The tag for address_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILNOTVERIFIEDCOMPONENTLAYOUT: {
          if ("layout/email_not_verified_component_layout_0".equals(tag)) {
            return new EmailNotVerifiedComponentLayoutBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for email_not_verified_component_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFLOATINGPINVIEW: {
          if ("layout/layout_floating_pin_view_0".equals(tag)) {
            return new PickupDropoffBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIDLEBOTTOMBUTTONSVIEW: {
          if ("layout/layout_idle_bottom_buttons_view_0".equals(tag)) {
            return new TripDetailsBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_idle_bottom_buttons_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTIMMEDIATEPREBOOKINGSHADOWVIEW: {
          if ("layout/layout_immediate_prebooking_shadow_view_0".equals(tag)) {
            return new ProposalBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_immediate_prebooking_shadow_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTORIGINCONFIRMBUTTONVIEW: {
          if ("layout/layout_origin_confirm_button_view_0".equals(tag)) {
            return new CustomButtonBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_origin_confirm_button_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTILEGBOTTOMLAYOUT: {
          if ("layout/multi_leg_bottom_layout_0".equals(tag)) {
            return new GenericBottomSheetBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for multi_leg_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTILEGVIEW: {
          if ("layout/multi_leg_view_0".equals(tag)) {
            return new MultiLegDetailsBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for multi_leg_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLICTRANSPORTATIONTIMETABLEBOTTOMLAYOUT: {
          if ("layout/public_transportation_timetable_bottom_layout_0".equals(tag)) {
            return new PublicTransportationTimetableBottomLayoutBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for public_transportation_timetable_bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TICKETBUTTONNEWLAYOUT: {
          if ("layout/ticket_button_new_layout_0".equals(tag)) {
            return new TicketButtonNewLayoutBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSUPPORTBUTTONLAYOUTNEW: {
          if ("layout/trip_support_button_layout_new_0".equals(tag)) {
            return new TripSupportButtonLayoutNewBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for trip_support_button_layout_new is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layouts missing from the table and for known layouts that have only single-view
    // bindings.
    return null;
  }

  /**
   * Reverse of the tag checks: resolves a root tag string to its R.layout id through
   * InnerLayoutIdLookup. A null tag and a string missing from the map both give 0, so 0 means
   * unknown; "layout/profile_0" gives R.layout.profile, while "layout/profile" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map returns a boxed Integer, which is null for a missing key. Unboxing it straight into
    // the return would throw NullPointerException, hence the null test.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the binding-variable name stored for localId in InnerBrLookup: 20 gives "viewModel"
   * and 0 gives "_all". Ids outside 0 to 20 give null, because SparseArray.get returns null for a
   * missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A nested holder class: the JVM runs its static initializer on first access to sKeys, so the 21
   * strings are put only when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    /**
     * Holds 21 entries with the contiguous keys 0 to 20, matching the initial capacity.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(21);

    static {
      // Key 0 holds "_all"; the names for keys 1 to 20 are in alphabetical order by key.
      sKeys.put(0, "_all");
      sKeys.put(1, "accessiblePoiViewModel");
      sKeys.put(2, "addressesViewModel");
      sKeys.put(3, "bookingMarkersViewModel");
      sKeys.put(4, "consentManagerViewModel");
      sKeys.put(5, "floatingPinViewModel");
      sKeys.put(6, "globalViewModel");
      sKeys.put(7, "idleBottomButtonsViewModel");
      sKeys.put(8, "idleViewModel");
      sKeys.put(9, "infoViewsViewModel");
      sKeys.put(10, "mapActivityViewModel");
      sKeys.put(11, "optionalApiError");
      sKeys.put(12, "prescheduleViewModel");
      sKeys.put(13, "progressViewModel");
      sKeys.put(14, "proposalViewModel");
      sKeys.put(15, "publicTransportVehicleLiveRouteViewModel");
      sKeys.put(16, "searchingForDriverViewModel");
      sKeys.put(17, "subServicesViewModel");
      sKeys.put(18, "title");
      sKeys.put(19, "toolbarViewModel");
      sKeys.put(20, "viewModel");
    }
  }

  /**
   * Uses the same lazy holder pattern for the tag-to-resource-id map read by getLayoutId. It holds
   * the same 37 layouts as INTERNAL_LAYOUT_ID_LOOKUP, keyed by the exact tag strings that the
   * getDataBinder cases test.
   */
  private static class InnerLayoutIdLookup {
    /**
     * An initial capacity of 37 rounds up to a 64-slot table with a resize threshold of 48 at the
     * default load factor of 0.75, so the 37 puts below never trigger a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(37);

    static {
      // Each key must match the literal in the corresponding getDataBinder case character for
      // character. Any difference would let getLayoutId resolve a tag that getDataBinder then
      // rejects, or the reverse.
      sKeys.put("layout/activity_consent_types_0", R.layout.activity_consent_types);
      sKeys.put("layout/activity_map_0", R.layout.activity_map);
      sKeys.put("layout/add_remove_passengers_layout_0", R.layout.add_remove_passengers_layout);
      sKeys.put("layout/address_bottom_layout_0", R.layout.address_bottom_layout);
      sKeys.put("layout/bubble_live_eta_window_0", R.layout.bubble_live_eta_window);
      sKeys.put("layout/change_plus_one_types_layout_0", R.layout.change_plus_one_types_layout);
      sKeys.put("layout/consent_manager_intro_activity_0", R.layout.consent_manager_intro_activity);
      sKeys.put("layout/consent_manager_intro_view_0", R.layout.consent_manager_intro_view);
      sKeys.put("layout/email_not_verified_component_layout_0", R.layout.email_not_verified_component_layout);
      sKeys.put("layout/expense_code_mandatory_view_new_0", R.layout.expense_code_mandatory_view_new);
      sKeys.put("layout/layout_floating_pin_view_0", R.layout.layout_floating_pin_view);
      sKeys.put("layout/layout_idle_bottom_buttons_view_0", R.layout.layout_idle_bottom_buttons_view);
      sKeys.put("layout/layout_immediate_prebooking_shadow_view_0", R.layout.layout_immediate_prebooking_shadow_view);
      sKeys.put("layout/layout_map_toolbar_0", R.layout.layout_map_toolbar);
      sKeys.put("layout/layout_origin_confirm_button_view_0", R.layout.layout_origin_confirm_button_view);
      sKeys.put("layout/layout_proposal_0", R.layout.layout_proposal);
      sKeys.put("layout/layout_proposals_bottom_sheet_0", R.layout.layout_proposals_bottom_sheet);
      sKeys.put("layout/layout_proposals_prescheduling_view_0", R.layout.layout_proposals_prescheduling_view);
      sKeys.put("layout/layout_suggestions_item_new_0", R.layout.layout_suggestions_item_new);
      sKeys.put("layout/layout_toggle_with_text_0", R.layout.layout_toggle_with_text);
      sKeys.put("layout/manual_selection_layout_0", R.layout.manual_selection_layout);
      sKeys.put("layout/multi_leg_bottom_layout_0", R.layout.multi_leg_bottom_layout);
      sKeys.put("layout/multi_leg_view_0", R.layout.multi_leg_view);
      sKeys.put("layout/multi_leg_zoom_button_0", R.layout.multi_leg_zoom_button);
      sKeys.put("layout/pickup_dropoff_bottom_layout_0", R.layout.pickup_dropoff_bottom_layout);
      sKeys.put("layout/pickup_dropoff_floating_bubble_layout_0", R.layout.pickup_dropoff_floating_bubble_layout);
      sKeys.put("layout/poi_selection_layout_0", R.layout.poi_selection_layout);
      sKeys.put("layout/privacy_setting_item_0", R.layout.privacy_setting_item);
      sKeys.put("layout/profile_0", R.layout.profile);
      sKeys.put("layout/proposals_header_0", R.layout.proposals_header);
      sKeys.put("layout/public_transportation_line_details_view_0", R.layout.public_transportation_line_details_view);
      sKeys.put("layout/public_transportation_timetable_bottom_layout_0", R.layout.public_transportation_timetable_bottom_layout);
      sKeys.put("layout/public_transportation_timetable_view_0", R.layout.public_transportation_timetable_view);
      sKeys.put("layout/ticket_button_new_layout_0", R.layout.ticket_button_new_layout);
      sKeys.put("layout/trip_support_button_layout_0", R.layout.trip_support_button_layout);
      sKeys.put("layout/trip_support_button_layout_new_0", R.layout.trip_support_button_layout_new);
      sKeys.put("layout/view_public_transport_modal_0", R.layout.view_public_transport_modal);
    }
  }
}
