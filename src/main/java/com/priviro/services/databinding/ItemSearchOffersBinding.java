/*
 * Binds one search-result card for a deal to a Deal item. The card shows the deal's title,
 * description, original and discounted prices, a formatted professional name, a badge label and
 * two badge visibilities. setDeal stores the deal and raises a dirty bit, and executeBindings
 * later reads the deal's fields directly and writes every view in one batch. The dirty mask is
 * synchronized on the instance and cleared at the start of each bind, so a change made during a
 * bind triggers another pass. The static inflate and bind methods create instances, and bind
 * refuses a root view whose tag does not match the offers layout.
 */
package com.priviro.services.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;

import com.priviro.services.R;

public class ItemSearchOffersBinding extends android.databinding.ViewDataBinding  {

  /**
   * Stays null because the offers card includes no other binding layouts.
   */
  @Nullable
  private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to bindings slots for views that are found by id rather than by tag: image
    // goes to slot 9 and priviro_award_text to slot 10.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.image, 9);
    sViewsWithIds.put(R.id.priviro_award_text, 10);
  }
  // views
  @NonNull
  public final com.priviro.services.view.FontText description;
  @NonNull
  public final com.priviro.services.view.FontText discountedPrice;
  @NonNull
  public final android.widget.ImageView image;
  /**
   * The root card view, kept private because only its tag is cleared.
   */
  @NonNull
  private final android.support.v7.widget.CardView mboundView0;
  @NonNull
  public final com.priviro.services.view.FontText originalPrice;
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
  private com.priviro.services.model.Deal mDeal;
  // dirty flags
  private long mDirtyFlags = -1L;

  /**
   * Resolves all eleven slots, casts them to their view types, and clears the tags of the bound
   * views. Passing 0 to the superclass means no observable fields are tracked, so onFieldChange
   * returns false. invalidateAll runs last: it overwrites the all-ones starting flags with 0x2 and
   * schedules the first bind, so the card is filled even before any deal is set.
   */
  public ItemSearchOffersBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 11 is the slot count, covering slots 0 through 10: slot 0 is the root card, and slots 9 and
    // 10 come from sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
    this.description = (com.priviro.services.view.FontText) bindings[2];
    this.description.setTag(null);
    this.discountedPrice = (com.priviro.services.view.FontText) bindings[7];
    this.discountedPrice.setTag(null);
    this.image = (android.widget.ImageView) bindings[9];
    this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
    this.mboundView0.setTag(null);
    this.originalPrice = (com.priviro.services.view.FontText) bindings[8];
    this.originalPrice.setTag(null);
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
    // Found by id, so its tag is kept.
    this.priviroAwardText = (com.priviro.services.view.FontText) bindings[10];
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
    if (6 == variableId) {
      setDeal((com.priviro.services.model.Deal) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the deal before raising bit 0x1, so the scheduled bind sees it. A null deal is allowed
   * and clears the deal texts and prices. Observers of this binding get the property change, and
   * requestRebind defers the view update instead of doing it now.
   */
  public void setDeal(@Nullable com.priviro.services.model.Deal Deal) {
    this.mDeal = Deal;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  @Nullable
  public com.priviro.services.model.Deal getDeal() {
    return mDeal;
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
    java.lang.String dealTitle = null;
    com.priviro.services.model.Deal deal = mDeal;
    java.lang.String dealProfessionalIsTopArtist = null;
    android.text.Spanned professionalNameFromHtmlStringSearchServiceProfessionalUsernameDealProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername = null;
    boolean professionalNameAndroidStringSearchServiceProfessionalUsernameDealProfessionalIsTopArtistNe = false;
    int topArtistBoxVISIBLEGONE = 0;
    java.lang.String dealProfessionalLocationType = null;
    com.priviro.services.model.Professional dealProfessional = null;
    int priviroAwardBoxVISIBLEVANISHED = 0;
    boolean dealProfessionalLocationTypeEqualsString1TopArtistTopShop = false;
    java.lang.String stringTopShopTopArtistTopArtistTopShop = null;
    java.lang.String dealProfessionalUsername = null;
    boolean dealProfessionalPriviroAwardWinner = false;
    java.lang.String originalPriceDealOriginalPriceDisplay = null;
    java.lang.String discountedPriceDealDiscountedPriceDisplay = null;
    java.lang.String descriptionDealDesc = null;




    // Mask 0x3 joins the setDeal bit and the invalidateAll bit. For example, after only
    // invalidateAll the snapshot is 0x2, and 0x2 & 0x3 = 2, which is non-zero, so everything is
    // rebuilt.
    if ((dirtyFlags & 0x3L) != 0) {



            if (deal != null) {
                // read deal.title
                dealTitle = deal.title;
                // read deal.professional
                dealProfessional = deal.professional;
                // read deal.originalPriceDisplay
                originalPriceDealOriginalPriceDisplay = deal.originalPriceDisplay;
                // read deal.discountedPriceDisplay
                discountedPriceDealDiscountedPriceDisplay = deal.discountedPriceDisplay;
                // read deal.desc
                descriptionDealDesc = deal.desc;
            }
            // Kept separate from the deal check, so a deal without a professional still shows its
            // title, description and prices, with both badge boxes GONE.
            if (dealProfessional != null) {
                // read deal.professional.isTopArtist
                dealProfessionalIsTopArtist = dealProfessional.isTopArtist;
                // read deal.professional.locationType
                dealProfessionalLocationType = dealProfessional.locationType;
                // read deal.professional.username
                dealProfessionalUsername = dealProfessional.username;
                // read deal.professional.priviroAwardWinner
                dealProfessionalPriviroAwardWinner = dealProfessional.priviroAwardWinner;
            }

        if((dirtyFlags & 0x3L) != 0) {
            if(dealProfessionalPriviroAwardWinner) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }

        // Only the nullness of isTopArtist counts: any non-null value, even "false", will show
        // topArtistBox.
        professionalNameAndroidStringSearchServiceProfessionalUsernameDealProfessionalIsTopArtistNe = dealProfessionalIsTopArtist != null;

        // The username is formatted into the resource pattern even when it is null, so
        // professionalName always gets text.
        java.lang.String professionalNameAndroidStringSearchServiceProfessionalUsername = (java.lang.String) java.lang.String.format(professionalName.getResources().getString(R.string.search_service_professional_username), dealProfessionalUsername);

                // read deal.professional.priviroAwardWinner ? View.VISIBLE : View.GONE
                priviroAwardBoxVISIBLEVANISHED = dealProfessionalPriviroAwardWinner ? View.VISIBLE : View.GONE;

        if((dirtyFlags & 0x3L) != 0) {
                if(professionalNameAndroidStringSearchServiceProfessionalUsernameDealProfessionalIsTopArtistNe) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
        }

                // read "1".equals(deal.professional.locationType)
                dealProfessionalLocationTypeEqualsString1TopArtistTopShop = dealProfessionalLocationType != null && dealProfessionalLocationType.equals("1");
        if((dirtyFlags & 0x3L) != 0) {
            if(dealProfessionalLocationTypeEqualsString1TopArtistTopShop) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }

                // read deal.professional.isTopArtist != null ? View.VISIBLE : View.GONE
                topArtistBoxVISIBLEGONE = professionalNameAndroidStringSearchServiceProfessionalUsernameDealProfessionalIsTopArtistNe ? View.VISIBLE : View.GONE;

        // Html.fromHtml turns the formatted string into styled text, so markup from the pattern or
        // from the username is rendered rather than shown literally.
        professionalNameFromHtmlStringSearchServiceProfessionalUsernameDealProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername = Html.fromHtml(professionalNameAndroidStringSearchServiceProfessionalUsername);

        // The label is top_shop only when locationType equals "1" exactly. Null, "01" or any other
        // value falls back to top_artist.
        stringTopShopTopArtistTopArtistTopShop = ((dealProfessionalLocationTypeEqualsString1TopArtistTopShop) ? (topArtistText.getResources().getString(R.string.top_shop)) : (topArtistText.getResources().getString(R.string.top_artist)));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

        // All views are written together after the values are computed, behind the same 0x3 test.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.description, descriptionDealDesc);
        // The discounted and original prices are written as the deal provides them, with no
        // formatting here.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.discountedPrice, discountedPriceDealDiscountedPriceDisplay);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.originalPrice, originalPriceDealOriginalPriceDisplay);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.professionalName, professionalNameFromHtmlStringSearchServiceProfessionalUsernameDealProfessionalUsernameProfessionalNameAndroidStringSearchServiceProfessionalUsername);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.title, dealTitle);
        this.topArtistBox.setVisibility(topArtistBoxVISIBLEGONE);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.topArtistText, stringTopShopTopArtistTopArtistTopShop);
        this.priviroAwardBox.setVisibility(priviroAwardBoxVISIBLEVANISHED);
    }
  }
  @NonNull
  public static ItemSearchOffersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchOffersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the offers layout and returns the binding for its root.
    return (ItemSearchOffersBinding)android.databinding.DataBindingUtil.<ItemSearchOffersBinding>inflate(inflater, R.layout.item_search_offers, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ItemSearchOffersBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchOffersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Inflates without a parent or attaching and then calls bind, so the tag check still applies.
    return bind(inflater.inflate(R.layout.item_search_offers, null, false), bindingComponent);
  }
  @NonNull
  public static ItemSearchOffersBinding bind(@NonNull android.view.View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemSearchOffersBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Only a root tagged exactly with the offers layout tag is accepted. Any other tag, including
    // null, raises a RuntimeException that names the tag found.
    if (!"layout/item_search_offers_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ItemSearchOffersBinding(bindingComponent, view);
  }
}
