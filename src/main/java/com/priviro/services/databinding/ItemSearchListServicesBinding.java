/*
 * Binds one search-result card for a service to a SearchItemServices item. The constructor locates
 * the card's views, and setServices stores the item and marks it dirty. executeBindings later
 * copies the title, description, price, a formatted professional name, a badge label and two badge
 * visibilities into those views. Every access to the dirty bit mask is synchronized on the
 * instance, and executeBindings reads and clears the mask in one step, so a change made while a
 * bind runs is picked up by the next pass. The static inflate and bind methods create instances,
 * and bind rejects a root view whose tag does not match this card layout.
 */
package com.priviro.services.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;

import com.priviro.services.R;

public class ItemSearchListServicesBinding extends android.databinding.ViewDataBinding  {

  /**
   * Stays null because this card includes no other binding layouts.
   */
  @Nullable
  private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to slots in the bindings array for views that are found by id rather than by
    // tag: image goes to slot 8 and priviro_award_text to slot 9.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.image, 8);
    sViewsWithIds.put(R.id.priviro_award_text, 9);
  }
  // views
  @NonNull
  public final com.priviro.services.view.FontText description;
  @NonNull
  public final android.widget.ImageView image;
  /**
   * The root card view; only its tag is touched here, so it stays private.
   */
  @NonNull
  private final android.support.v7.widget.CardView mboundView0;
  @NonNull
  public final com.priviro.services.view.FontText price;
  @NonNull
  public final com.priviro.services.view.FontText professionalName;
  @NonNull
  public final com.priviro.services.view.FontText title;
  @NonNull
  public final android.widget.LinearLayout topArtistBox;
  @NonNull
  public final com.priviro.services.view.FontText topArtistText;
  @NonNull
  public final android.widget.LinearLayout priviroAwardBox;
  @NonNull
  public final com.priviro.services.view.FontText priviroAwardText;
  // variables
  @Nullable
  private com.priviro.services.model.SearchItemServices mServices;
  // dirty flags
  private long mDirtyFlags = -1L;

  /**
   * Resolves every view slot, casts each one to its view type, and clears the tags of the bound
   * views. Passing 0 to the superclass tracks no observable fields, which is why onFieldChange
   * returns false. Ending with invalidateAll replaces the all-ones starting flag value with 0x2
   * and schedules a first bind. The views are therefore filled even if setServices is never
   * called, with title, description and price null and both badge boxes GONE.
   */
  public ItemSearchListServicesBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 10 is the slot count, covering slots 0 through 9: slot 0 is the root card, and slots 8 and 9
    // come from sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
    this.description = (com.priviro.services.view.FontText) bindings[2];
    this.description.setTag(null);
    this.image = (android.widget.ImageView) bindings[8];
    this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
    this.mboundView0.setTag(null);
    this.price = (com.priviro.services.view.FontText) bindings[7];
    this.price.setTag(null);
    this.professionalName = (com.priviro.services.view.FontText) bindings[3];
    this.professionalName.setTag(null);
    this.title = (com.priviro.services.view.FontText) bindings[1];
    this.title.setTag(null);
    this.topArtistBox = (android.widget.LinearLayout) bindings[4];
    this.topArtistBox.setTag(null);
    this.topArtistText = (com.priviro.services.view.FontText) bindings[5];
    this.topArtistText.setTag(null);
    this.priviroAwardBox = (android.widget.LinearLayout) bindings[6];
    this.priviroAwardBox.setTag(null);
    // This view is found by id through sViewsWithIds, so its tag is left as it is.
    this.priviroAwardText = (com.priviro.services.view.FontText) bindings[9];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (13 == variableId) {
      setServices((com.priviro.services.model.SearchItemServices) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the item before raising bit 0x1 so that the next executeBindings reads the new value.
   * Null is allowed and blanks the service texts. requestRebind schedules executeBindings rather
   * than updating the views immediately.
   */
  public void setServices(@Nullable com.priviro.services.model.SearchItemServices Services) {
    this.mServices = Services;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }
  @Nullable
  public com.priviro.services.model.SearchItemServices getServices() {
    return mServices;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int priviroAwardBoxVISIBLEVANISHED = 0;
    java.lang.String servicesDescription = null;
    java.lang.String servicesPriceDisplay = null;
    int topArtistBoxVISIBLEGONE = 0;
    java.lang.String professionalNameAndroidStringSearchServiceProfessionalUsername = null;
    java.lang.String servicesTitle = null;
    com.priviro.services.model.Professional servicesProfessional = null;
    android.text.Spanned professionalNameFromHtmlStringSearchServiceProfessionalUsernameServicesProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername = null;
    boolean servicesProfessionalPriviroAwardWinner = false;
    com.priviro.services.model.SearchItemServices services = mServices;
    java.lang.String servicesProfessionalLocationType = null;
    boolean servicesProfessionalLocationTypeEqualsString1TopArtistTopShop = false;
    java.lang.String stringTopShopTopArtistTopArtistTopShop = null;
    java.lang.String servicesProfessionalIsTopArtist = null;
    java.lang.String servicesProfessionalUsername = null;
    boolean servicesProfessionalIsTopArtistNe = false;

    // Mask 0x3 covers both the setServices bit and the invalidateAll bit. For example, a snapshot
    // of 0x1 gives 0x1 & 0x3 = 1, so all values are recomputed.
    if ((dirtyFlags & 0x3L) != 0) {



            if (services != null) {
                // read services.description
                servicesDescription = services.getDescription();
                // read services.priceDisplay
                servicesPriceDisplay = services.getPriceDisplay();
                // read services.title
                servicesTitle = services.getTitle();
                // read services.professional
                servicesProfessional = services.getProfessional();
            }
            // Tested separately from services, so a service with no professional still shows its
            // own title, description and price, with both badge boxes GONE.
            if (servicesProfessional != null) {
                // read services.professional.priviroAwardWinner
                servicesProfessionalPriviroAwardWinner = servicesProfessional.priviroAwardWinner;
                // read services.professional.locationType
                servicesProfessionalLocationType = servicesProfessional.locationType;
                // read services.professional.isTopArtist
                servicesProfessionalIsTopArtist = servicesProfessional.isTopArtist;
                // read services.professional.username
                servicesProfessionalUsername = servicesProfessional.username;
            }
        if((dirtyFlags & 0x3L) != 0) {
            if(servicesProfessionalPriviroAwardWinner) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }


                // read services.professional.priviroAwardWinner ? View.VISIBLE : View.GONE
                priviroAwardBoxVISIBLEVANISHED = servicesProfessionalPriviroAwardWinner ? View.VISIBLE : View.GONE;

        // Only whether isTopArtist is null matters: any non-null string, even "false", makes
        // topArtistBox VISIBLE.
        servicesProfessionalIsTopArtistNe = servicesProfessionalIsTopArtist != null;

        // The username goes in as the format argument even when there is no professional, so the
        // name line is always built from the resource pattern.
        professionalNameAndroidStringSearchServiceProfessionalUsername = (java.lang.String) java.lang.String.format(professionalName.getResources().getString(R.string.search_service_professional_username), servicesProfessionalUsername);

        if((dirtyFlags & 0x3L) != 0) {
            if(servicesProfessionalIsTopArtistNe) {
                dirtyFlags |= 0x80L;
            }
            else {
                dirtyFlags |= 0x40L;
            }
        }


                // read "1".equals(services.professional.locationType)
                servicesProfessionalLocationTypeEqualsString1TopArtistTopShop = servicesProfessionalLocationType != null && servicesProfessionalLocationType.equals("1");
        if((dirtyFlags & 0x3L) != 0) {
            if(servicesProfessionalLocationTypeEqualsString1TopArtistTopShop) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }


                // read services.professional.isTopArtist != null ? View.VISIBLE : View.GONE
                topArtistBoxVISIBLEGONE = servicesProfessionalIsTopArtistNe ? View.VISIBLE : View.GONE;

        // Parsing the text as HTML lets markup in the pattern or in the username show as styled
        // text in professionalName.
        professionalNameFromHtmlStringSearchServiceProfessionalUsernameServicesProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername = Html.fromHtml(professionalNameAndroidStringSearchServiceProfessionalUsername);

        // Only the exact string "1" picks the top_shop label. Null or any other value, such as
        // "01" or " 1", gives top_artist.
        stringTopShopTopArtistTopArtistTopShop = ((servicesProfessionalLocationTypeEqualsString1TopArtistTopShop) ? (topArtistText.getResources().getString(R.string.top_shop)) : (topArtistText.getResources().getString(R.string.top_artist)));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

        // Views are written only after every value is computed, and only when the same 0x3 test
        // passes.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.description, servicesDescription);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.price, servicesPriceDisplay);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.professionalName, professionalNameFromHtmlStringSearchServiceProfessionalUsernameServicesProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.title, servicesTitle);
        this.topArtistBox.setVisibility(topArtistBoxVISIBLEGONE);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.topArtistText, stringTopShopTopArtistTopArtistTopShop);
        this.priviroAwardBox.setVisibility(priviroAwardBoxVISIBLEVANISHED);
    }
  }
  @NonNull
  public static ItemSearchListServicesBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchListServicesBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the card layout and returns the binding built for its root.
    return (ItemSearchListServicesBinding)android.databinding.DataBindingUtil.<ItemSearchListServicesBinding>inflate(inflater, R.layout.item_search_list_services, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ItemSearchListServicesBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchListServicesBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, then goes through bind, so the tag check
    // applies here too.
    return bind(inflater.inflate(R.layout.item_search_list_services, null, false), bindingComponent);
  }
  @NonNull
  public static ItemSearchListServicesBinding bind(@NonNull android.view.View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchListServicesBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // The root must carry exactly this layout tag. Any other tag, including null, throws a
    // RuntimeException that names the tag found.
    if (!"layout/item_search_list_services_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemSearchListServicesBinding(bindingComponent, view);
  }
}
