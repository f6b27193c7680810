/*
 * Drives a form for creating or editing a professional service or add-on, built around three
 * cascading spinners: profession, type and name. The category tree that fills them arrives either
 * as JSON strings in the fragment arguments or from a sticky EventBus event. Choosing a profession
 * or a type rebuilds the next level and changes which detail boxes are shown. When a Service is
 * supplied, onCreateView walks the tree to preselect its categories, copies its values into the
 * fields, and picks the buttons and editability from its status. Save sends the form to a create
 * or update REST call, and publish runs a publish call after a successful save; delete, activate
 * and deactivate each send one REST call and finish the activity on success. The shared isLoading
 * flag makes repeat taps do nothing while a request is pending, and checkBack compares the fields
 * against a text snapshot taken at the end of onCreateView to report unsaved changes.
 */
package com.priviro.services.home.settings.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AddServicesEvent;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.ProfessionalService;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentProfessionalServicesAdd extends BackFragment {

    /**
     * Top-level entries for the profession spinner. As built in onCreateView, the list starts with
     * the new-category placeholder at index 0, so a spinner position and a list index point to the
     * same entry. Each entry's getChild() gives its type level.
     */
    List<ProfessionalService> categories;
    LinearLayout activateBox, saveBox, type_box, price_box, duration_box, buffer_box, advance_box, desc_box, title_box, serviceNameBox, othersMenuBox, othersBox, buttons;
    /**
     * Each flag is set right after the prefill code calls a listener by hand. It makes the
     * listener ignore the spinner's next callback once, so the lists that were just filled are not
     * cleared again.
     */
    boolean setupOne, setupTwo;
    Spinner profession, type, name, advanceUnit, durationUnit;
    ProgressBar progress;
    EditText title_name, price, duration, buffer, advance, desc, others, othersMenu;
    List<MasterCategory> list;
    /**
     * Service used to prefill the form and to act on, parsed from the "s" argument or taken from
     * the sticky event. While it is null the screen behaves as a new entry; the update, publish,
     * delete, activate and deactivate calls all use its id.
     */
    Service s;
    ArrayAdapter<ProfessionalService> categoryAdapter;
    ArrayAdapter<ProfessionalService> typeAdapter;
    ArrayAdapter<ProfessionalService> nameAdapter;
    /**
     * Backing lists for the type and name adapters. The listeners clear and refill these same list
     * objects in place and then notify the adapters, so the adapters must keep pointing at them.
     * Index 0 of each holds a placeholder with an empty id.
     */
    ArrayList<ProfessionalService> currType;
    ArrayList<ProfessionalService> currName;
    ArrayList<Integer> addons;
    /**
     * Placeholder put at index 0 of categories. The null check means it is created only once for a
     * given fragment instance.
     */
    ProfessionalService newCat;
    /**
     * Set while a save, activate or deactivate request is in flight, or while the delete dialog
     * and its request are pending. The entry points return early while it is true, and the
     * response callbacks clear it.
     */
    boolean isLoading;
    String editId;
    Button save, publish, activate, deactivate, edit, setImage, removeImage;
    /**
     * allFields holds the getFields() snapshot taken when the view is built; checkFields holds the
     * latest value read by checkBack.
     */
    String allFields, checkFields;
    /**
     * Kept as fields so the prefill code can call onItemSelected directly with a chosen position.
     */
    AdapterView.OnItemSelectedListener professionOnItemSelectedListener;
    AdapterView.OnItemSelectedListener typeOnItemSelectedListener;
    /**
     * Read from the "typeService" argument. A value of 1 switches to the add-on layout; a value of
     * 0 also installs the name-level listener.
     */
    int typeService;
    TextView othersDesc, typeDesc;
    ImageView image;
    /**
     * Glide request manager tied to this fragment, so image loads follow the fragment's lifecycle.
     */
    private RequestManager requestManager;

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so posted AddServicesEvent objects
        // reach receiveAddServiceEvent only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void receiveAddServiceEvent(AddServicesEvent event) {
        // Replaces the master-category list and the category list with the ones carried by the
        // event. Only the field references change here; no adapter is notified.
        if(!Utility.isEmpty(event)) {
            list = event.getMasterCategories();
            categories = event.getCategories();
        }
    }

    /**
     * Factory that attaches the given bundle as arguments. onCreateView reads the keys "s",
     * "list", "categories" and "typeService" from it.
     */
    public static FragmentProfessionalServicesAdd create(Bundle b) {
        FragmentProfessionalServicesAdd fragment = new FragmentProfessionalServicesAdd();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.frame_professional_services_add, container, false);

        // On API 21 and above the status bar is tinted. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to
        // be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21 && isAdded()) {
            int primaryPinkTintColor = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(primaryPinkTintColor);
        }

        requestManager = Glide.with(this);

        image = (ImageView) root.findViewById(R.id.image);
        setImage = (Button) root.findViewById(R.id.setImage);
        removeImage = (Button) root.findViewById(R.id.removeImage);

        buttons = (LinearLayout) root.findViewById(R.id.buttons);
        progress = (ProgressBar) root.findViewById(R.id.progress);

        profession = (Spinner) root.findViewById(R.id.profession);
        type = (Spinner) root.findViewById(R.id.type);
        name = (Spinner) root.findViewById(R.id.name);

        price = (EditText) root.findViewById(R.id.price);
        duration = (EditText) root.findViewById(R.id.duration);
        durationUnit = (Spinner) root.findViewById(R.id.duration_unit);
        buffer = (EditText) root.findViewById(R.id.buffer);
        advance = (EditText) root.findViewById(R.id.advance);
        advanceUnit = (Spinner) root.findViewById(R.id.advance_unit);
        desc = (EditText) root.findViewById(R.id.desc);
        title_name = (EditText) root.findViewById(R.id.title_name);

        activateBox = (LinearLayout) root.findViewById(R.id.activate_box);
        saveBox = (LinearLayout) root.findViewById(R.id.save_box);
        publish = (Button) root.findViewById(R.id.publish);
        activate = (Button) root.findViewById(R.id.activate);
        deactivate = (Button) root.findViewById(R.id.deactivate);
        edit = (Button) root.findViewById(R.id.edit);

        type_box = (LinearLayout) root.findViewById(R.id.type_box);
        price_box = (LinearLayout) root.findViewById(R.id.price_box);
        duration_box = (LinearLayout) root.findViewById(R.id.duration_box);
        buffer_box = (LinearLayout) root.findViewById(R.id.buffer_box);
        advance_box = (LinearLayout) root.findViewById(R.id.advance_box);
        desc_box = (LinearLayout) root.findViewById(R.id.desc_box);
        title_box = (LinearLayout) root.findViewById(R.id.title_box);
        serviceNameBox = (LinearLayout) root.findViewById(R.id.service_name_box);
        othersMenuBox = (LinearLayout) root.findViewById(R.id.others_menu_box);
        othersBox = (LinearLayout) root.findViewById(R.id.others_box);
        others = (EditText) root.findViewById(R.id.others_name);
        othersMenu = (EditText) root.findViewById(R.id.others_menu_name);
        othersDesc = (TextView) root.findViewById(R.id.others_desc);
        typeDesc = (TextView) root.findViewById(R.id.type_desc);

        // Gives focus to the title field while keeping the soft keyboard hidden when the screen
        // opens.
        title_name.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle b = getArguments();
        if(b != null) {
            List<ProfessionalService> getCategories = null;
            // If any of the three JSON keys is present, the data comes from the arguments.
            // Otherwise it is taken from a sticky AddServicesEvent, which can also set s.
            if(b.containsKey("list") || b.containsKey("categories") || b.containsKey("s")) {
                if(!Utility.isEmpty(b.getString("s"))) {
                    try {
                        // A parse failure is printed and leaves the target null. For s this means
                        // the screen opens as a new entry.
                        s = Utility.getObjectMapper().readValue(b.getString("s"), Service.class);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                if(b.getString("list") != null) {
                    try {
                        list = Utility.getObjectMapper().readValue(b.getString("list"), new TypeReference<ArrayList<MasterCategory>>() {
                        });
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                if(b.getString("categories") != null) {
                    try {
                        getCategories = Utility.getObjectMapper().readValue(b.getString("categories"), new TypeReference<ArrayList<ProfessionalService>>() {
                        });
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                getCategories = getAddServiceEvent();
            }

            // categories is a fresh ArrayList, so inserting the placeholder below does not touch
            // the parsed or event list. A null result leaves it holding nothing but the
            // placeholder.
            categories = new ArrayList<>();
            if(getCategories != null) {
                categories.addAll(getCategories);
            }
            currType = new ArrayList<>();
            currName = new ArrayList<>();
            // Bundle.getInt returns 0 when the key is absent, so the service layout is the
            // default.
            typeService = b.getInt("typeService");
        }

        // Add-on layout: the buffer, advance and name-spinner boxes are hidden, and the others box
        // with a free-text name is shown with add-on labels.
        if(typeService == 1) {
            getActivity().setTitle(R.string.frame_title_addons);
            buffer_box.setVisibility(View.GONE);
            advance_box.setVisibility(View.GONE);
            serviceNameBox.setVisibility(View.GONE);
            othersBox.setVisibility(View.VISIBLE);
            othersDesc.setText(R.string.addon_name);
            typeDesc.setText(R.string.addon_type);
        } else {
            getActivity().setTitle(R.string.frame_title_services);
        }

        // The placeholder's empty id sits at position 0, which the profession listener treats as
        // no category chosen.
        if(newCat == null) {
            newCat = new ProfessionalService();
            newCat.setTitle(getString(R.string.new_category_header));
            newCat.setId("");
            categories.add(0, newCat);
        }

        // Each adapter wraps the live list object, so later clear and addAll calls on categories,
        // currType and currName show up once notifyDataSetChanged is called.
        categoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories);
        typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currType);
        nameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currName);

        profession.setAdapter(categoryAdapter);
        type.setAdapter(typeAdapter);
        name.setAdapter(nameAdapter);

        nameAdapter.notifyDataSetChanged();
        Log.v("name", "name: " + name.getChildCount() + " | currName: " + currName.size());

        // Choosing a profession first hides every detail box. For a real category it then rebuilds
        // the type list as a placeholder followed by that category's children.
        profession.setOnItemSelectedListener(professionOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Skips the one callback that follows the prefill's manual call, so the currType
                // and currName built for the edited service are not cleared.
                if(setupOne) {
                    setupOne = false;
                    return;
                }

                title_box.setVisibility(View.GONE);
                desc_box.setVisibility(View.GONE);
                serviceNameBox.setVisibility(View.GONE);
                price_box.setVisibility(View.GONE);
                duration_box.setVisibility(View.GONE);
                buffer_box.setVisibility(View.GONE);
                advance_box.setVisibility(View.GONE);
                // Position 0 is the new-category placeholder, so the type level stays hidden.
                if(pos == 0) {
                    type_box.setVisibility(View.GONE);
                } else {
                    Map<String, String> param = new VaniHashMap<>();
                    param.put("category_level_1_id", ((ProfessionalService) profession.getSelectedItem()).getId());

                    type_box.setVisibility(View.VISIBLE);
                    currType.clear();
                    // Both lower lists are cleared so entries from the previous profession do not
                    // linger.
                    currName.clear();
                    ProfessionalService newType = new ProfessionalService();
                    newType.setTitle(getString(R.string.new_type_header));
                    newType.setId("");
                    currType.add(newType);
                    // categories.get(pos) lines up with the spinner position because both start
                    // with the same placeholder; for example, pos 2 reads the children at
                    // categories index 2.
                    currType.addAll(categories.get(pos).getChild());
                    // Resets both lower spinners to their placeholder rows.
                    type.setSelection(0);
                    name.setSelection(0);

                    typeAdapter.notifyDataSetChanged();
                    nameAdapter.notifyDataSetChanged();

                    // In the service layout the others box is shown only when the name spinner
                    // holds exactly one entry. In the add-on layout the others-menu box is shown
                    // only when the type spinner holds exactly one entry.
                    if(typeService == 0) {
                        if(name.getCount() - 1 == 0) {
                            othersBox.setVisibility(View.VISIBLE);
                        } else {
                            othersBox.setVisibility(View.GONE);
                        }
                    } else {
                        if(type.getCount() - 1 == 0) {
                            othersMenuBox.setVisibility(View.VISIBLE);
                        } else {
                            othersMenuBox.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Choosing a type hides the detail boxes, then for a real type rebuilds the name list as a
        // placeholder followed by that type's children. A type with no children skips the name
        // level and shows the detail boxes straight away.
        type.setOnItemSelectedListener(typeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // The same one-time skip as setupOne, here for the callback that follows the
                // manual prefill call or the fallback setSelection(0).
                if(setupTwo) {
                    setupTwo = false;
                    return;
                }

                title_box.setVisibility(View.GONE);
                desc_box.setVisibility(View.GONE);
                price_box.setVisibility(View.GONE);
                duration_box.setVisibility(View.GONE);
                buffer_box.setVisibility(View.GONE);
                advance_box.setVisibility(View.GONE);
                if(pos == 0) {
                    serviceNameBox.setVisibility(View.GONE);
                } else {
                    Map<String, String> param = new VaniHashMap<>();
                    param.put("category_level_1_id", ((ProfessionalService) profession.getSelectedItem()).getId());
                    param.put("category_level_2_id", ((ProfessionalService) type.getSelectedItem()).getId());

                    serviceNameBox.setVisibility(View.VISIBLE);
                    currName.clear();
                    ProfessionalService newName = new ProfessionalService();
                    newName.setTitle(getString(R.string.new_service_header));
                    newName.setId("");
                    currName.add(newName);

                    // An empty child list means there is no name level to choose from, so the
                    // title, description, price, duration, buffer and advance boxes open directly.
                    if(currType.get(pos).getChild().size() == 0) {
                        serviceNameBox.setVisibility(View.GONE);
                        title_box.setVisibility(View.VISIBLE);
                        desc_box.setVisibility(View.VISIBLE);
                        price_box.setVisibility(View.VISIBLE);
                        duration_box.setVisibility(View.VISIBLE);
                        buffer_box.setVisibility(View.VISIBLE);
                        advance_box.setVisibility(View.VISIBLE);
                    } else {
                        currName.addAll(currType.get(pos).getChild());
                        // Starts the name spinner on its placeholder, which the name listener
                        // treats as nothing chosen.
                        name.setSelection(0);
                        nameAdapter.notifyDataSetChanged();
                        if(typeService == 0) {
                            if(name.getCount() - 1 == 0) {
                                othersBox.setVisibility(View.VISIBLE);
                            } else {
                                othersBox.setVisibility(View.GONE);
                            }
                        } else {
                            // Add-on layout: the others-menu box is hidden only when the type
                            // spinner has more than one entry and the chosen type is not the last
                            // one. With 4 entries, pos 2 hides it and pos 3 shows it.
                            if(type.getCount() - 1 != 0 && pos != type.getCount()-1) {
                                othersMenuBox.setVisibility(View.GONE);
                            } else {
                                othersMenuBox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        if(typeService == 0) {
            // This listener exists only for the service layout. Position 0, the new-service
            // placeholder, hides the detail boxes and the others box; any other name shows the
            // detail boxes.
            name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    if(pos == 0) {
                        title_box.setVisibility(View.GONE);
                        desc_box.setVisibility(View.GONE);
                        othersBox.setVisibility(View.GONE);
                        price_box.setVisibility(View.GONE);
                        duration_box.setVisibility(View.GONE);
                        buffer_box.setVisibility(View.GONE);
                        advance_box.setVisibility(View.GONE);
                    } else {
                        title_box.setVisibility(View.VISIBLE);
                        desc_box.setVisibility(View.VISIBLE);
                        price_box.setVisibility(View.VISIBLE);
                        duration_box.setVisibility(View.VISIBLE);
                        buffer_box.setVisibility(View.VISIBLE);
                        advance_box.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }

        save = (Button) root.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("SAVING", "SAVING");
                // Plain save: processSave(false) shows the server message and finishes the
                // activity on success.
                processSave(false);
            }
        });

        // Unlocks a form that its status made read-only. It shows the save box, hides publish and
        // the activate and deactivate controls, and re-enables every input that those branches
        // disabled.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBox.setVisibility(View.VISIBLE);
                publish.setVisibility(View.GONE);
                activateBox.setVisibility(View.GONE);
                deactivate.setVisibility(View.GONE);
                title_name.setEnabled(true);
                desc.setEnabled(true);
                profession.setEnabled(true);
                type.setEnabled(true);
                name.setEnabled(true);
                others.setEnabled(true);
                price.setEnabled(true);
                duration.setEnabled(true);
                durationUnit.setEnabled(true);
                buffer.setEnabled(true);
                advance.setEnabled(true);
                advanceUnit.setEnabled(true);
                // Reads s.id, so this handler relies on s being set.
                editId = s.id;
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while a request is pending; otherwise a dialog asks for
                // confirmation before saving with publish.
                if(!isLoading) {
                    new AlertDialog.Builder(getActivity()).setTitle("Publish")
                            .setMessage("Are you sure you want to publish?\nOnce published, the service will not be editable and will be available for booking!")
                            .
                                    setNegativeButton("Cancel", null).setPositiveButton("Publish", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves first; processPublish runs only after that save succeeds.
                            processSave(true);
                        }
                    }).show();
                }
            }
        });

        deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateService();
            }
        });

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateService();
            }
        });

        if(s != null) {
            if(typeService == 1) {
                getActivity().setTitle(R.string.frame_title_edit_addon);
            } else {
                getActivity().setTitle(R.string.frame_title_edit_service);
            }

            int i;
            // Prefill: the category whose id equals the service's level-1 id is selected, and its
            // listener is called by hand so currType is filled now rather than when the spinner's
            // callback arrives. setupOne then drops that later callback. Matching starts at index
            // 0, whose placeholder id is empty.
            for(i = 0; i < categories.size(); i++) {
                if(categories.get(i).getId().equals(s.categoryLevel1Id)) {
                    profession.setSelection(i);
                    professionOnItemSelectedListener.onItemSelected(null, null, i, 0);
                    setupOne = true;
                    break;
                }
            }
            // currType holds entries only if the first loop found a match; the same pattern then
            // fills currName from the matching type.
            for(i = 0; i < currType.size(); i++) {
                if(currType.get(i).getId().equals(s.categoryLevel2Id)) {
                    type.setSelection(i);
                    typeOnItemSelectedListener.onItemSelected(null, null, i, 0);
                    setupTwo = true;
                    break;
                }
            }
            // With no matching type the flag is still set, so the spinner's callback for position
            // 0 does not wipe the lists.
            if(!setupTwo) {
                setupTwo = true;
                type.setSelection(0);
            }
            boolean foundName = false;
            for(i = 0; i < currName.size(); i++) {
                if(currName.get(i).getId().equals(s.categoryLevel3Id)) {
                    name.setSelection(i);
                    foundName = true;
                    break;
                }
            }
            // When no name matches the level-3 id, the stored free-text name goes into the others
            // field and the last name entry is selected. With a placeholder and three names the
            // count is 4, so position 3 is chosen.
            if(!foundName) {
                others.setText(s.nameOthers);
                name.setSelection(name.getCount() - 1);
            }

            // With an image value, the picture is loaded with a grey placeholder; without one, the
            // image view is hidden. The remove button is hidden in both cases.
            if(s.image != null) {
                image.setVisibility(View.VISIBLE);
                requestManager.load(s.image).placeholder(R.drawable.grey).into(image);
                removeImage.setVisibility(View.GONE);
                removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                image.setVisibility(View.GONE);
                removeImage.setVisibility(View.GONE);
                removeImage.setOnClickListener(null);
            }

            // Opens a system picker for any image type, and the result comes back to
            // onActivityResult under CODE_CAMERA. This button gets a handler only when s is set.
            setImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, CODE_CAMERA);
                }
            });

            title_name.setText(s.title);
            // Numeric values are turned into text by string concatenation before being put into
            // the fields.
            price.setText(s.price+"");
            duration.setText(s.duration+"");
            // A nonzero duration puts the unit spinner back on its first entry.
            if(s.duration != 0) {
                durationUnit.setSelection(0);
            }
            buffer.setText(s.bufferTimePost+"");
            advance.setText(s.leadTimeBookingDisplay()+"");
            // The stored unit counts from 1 while spinner positions count from 0, so unit 2
            // selects position 1. getFields and processSave add the 1 back.
            advanceUnit.setSelection(s.leadTimeBookingUnit() - 1);
            desc.setText(s.description);

            // Status 1: the form is read-only and only the deactivate control is shown.
            if(s.getServiceStatus() == 1) {
                saveBox.setVisibility(View.GONE);
                publish.setVisibility(View.GONE);
                activateBox.setVisibility(View.GONE);
                deactivate.setVisibility(View.VISIBLE);
                title_name.setEnabled(false);
                desc.setEnabled(false);
                profession.setEnabled(false);
                type.setEnabled(false);
                name.setEnabled(false);
                others.setEnabled(false);
                price.setEnabled(false);
                duration.setEnabled(false);
                durationUnit.setEnabled(false);
                buffer.setEnabled(false);
                advance.setEnabled(false);
                advanceUnit.setEnabled(false);
            } else if(s.getServiceStatus() == 3) {
                saveBox.setVisibility(View.GONE);
                publish.setVisibility(View.GONE);
                activateBox.setVisibility(View.VISIBLE);
                deactivate.setVisibility(View.GONE);
                title_name.setEnabled(false);
                desc.setEnabled(false);
                profession.setEnabled(false);
                type.setEnabled(false);
                name.setEnabled(false);
                others.setEnabled(false);
                price.setEnabled(false);
                duration.setEnabled(false);
                durationUnit.setEnabled(false);
                buffer.setEnabled(false);
                advance.setEnabled(false);
                advanceUnit.setEnabled(false);
            } else {
                saveBox.setVisibility(View.VISIBLE);
                publish.setVisibility(View.VISIBLE);
                activateBox.setVisibility(View.GONE);
                deactivate.setVisibility(View.GONE);
            }
        } else {
            // No Service: new-entry titles and only the save box, with publish and the activation
            // controls hidden.
            if(typeService == 1) {
                getActivity().setTitle(R.string.frame_title_new_addon);
            } else {
                getActivity().setTitle(R.string.frame_title_new_service);
            }
            saveBox.setVisibility(View.VISIBLE);
            publish.setVisibility(View.GONE);
            activateBox.setVisibility(View.GONE);
            deactivate.setVisibility(View.GONE);
        }

        // Taken last so the snapshot includes the prefilled values; checkBack compares against it.
        allFields = getFields();

        return root;
    }

    /**
     * Takes the sticky AddServicesEvent and removes it, so a second call finds nothing. It also
     * sets list and s from the event and returns the event's category list, or null when there is
     * no event.
     */
    private List<ProfessionalService> getAddServiceEvent() {
        List<ProfessionalService> tempCategories = null;
        AddServicesEvent event = EventBus.getDefault().removeStickyEvent(AddServicesEvent.class);
        if(!Utility.isEmpty(event)) {
            tempCategories = event.getCategories();
            list = event.getMasterCategories();
            s = event.getServiceEdit();
        }
        return tempCategories;
    }

    @Override
    public boolean checkBack() {
        checkFields = getFields();
        Log.v("checkFields", "checkFields: " + checkFields);
        Log.v("allFields", "allFields: " + allFields);
        return !checkFields.equals(allFields);
    }

    /**
     * Joins into one string, with no separators: the selected name's id and title (service layout
     * only), price, duration, duration-unit position, buffer, advance, advance unit as position
     * plus 1, and description. It serves change detection, so the format only has to stay the same
     * between calls.
     */
    public String getFields() {
        String fields = "";

        // When no name item is selected, getSelectedItem gives null and the call on it throws; the
        // catch appends "blank" instead.
        try {
            if(typeService != 1) {
                fields += ((ProfessionalService) name.getSelectedItem()).getId();
                fields += ((ProfessionalService) name.getSelectedItem()).getTitle();
            }
        } catch(Exception e) {
            fields += "blank";
        }
        fields += AppSettings.parseFloat(price.getText().toString().trim());
        fields += AppSettings.parseInt(duration.getText().toString().trim());
        fields += durationUnit.getSelectedItemPosition();
        fields += buffer.getText().toString().trim();
        fields += advance.getText().toString().trim();
        // Adding 1 puts this value on the same 1-based scale that processSave sends as
        // lead_time_booking_unit.
        fields += advanceUnit.getSelectedItemPosition() + 1;
        fields += desc.getText().toString().trim();

        return fields;
    }

    /**
     * Fetches a token, builds the parameter map from the form, and sends a create or an update.
     * toPublish decides whether processPublish follows a successful save.
     */
    public void processSave(final boolean toPublish) {
        if(!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {

                    // Loading state is set only once a token arrives, so a token failure leaves
                    // the buttons as they were.
                    isLoading = true;
                    progress.setVisibility(View.VISIBLE);
                    buttons.setVisibility(View.GONE);

                    // In the service layout, an empty name list means nothing has been loaded into
                    // the name level, so the save stops quietly and the buttons come back.
                    if(currName.size() <= 0 && typeService != 1) {
                        isLoading = false;
                        progress.setVisibility(View.GONE);
                        buttons.setVisibility(View.VISIBLE);

                        return;
                    }

                    final Service newService = new Service();
                    String getName = null, getNameId = null;
                    if(typeService != 1) {
                        getName = "";
                        try {
                            // The new-service placeholder gives an empty id here; a thrown
                            // exception also sets an empty id.
                            getNameId = ((ProfessionalService) name.getSelectedItem()).getId();
                            getName = ((ProfessionalService) name.getSelectedItem()).getTitle();
                        } catch(Exception e) {
                            getNameId = "";
                        }
                    }
                    int getDuration = AppSettings.parseInt(duration.getText().toString().trim());
                    newService.name = getName;
                    newService.duration = getDuration;
                    newService.bufferTimePost = AppSettings.parseInt(buffer.getText().toString().trim());
                    newService.description = desc.getText().toString().trim();

                    Map<String, String> params = new VaniHashMap<>();

                    params.put("access_token", accessToken);
                    params.put("professional_id", AppSettings.getCurrentProUserId());
                    params.put("category_level_1_id", ((ProfessionalService) profession.getSelectedItem()).getId());
                    params.put("category_level_2_id", ((ProfessionalService) type.getSelectedItem()).getId());

                    // The level-3 id is sent only when Utility.isEmpty reports it as non-empty.
                    if (!Utility.isEmpty(getNameId)) {
                        params.put("category_level_3_id", getNameId);
                    }

                    params.put("title", title_name.getText().toString().trim());

                    String servicePrice = price.getText().toString().trim();
                    // An empty price is sent as an empty string. Otherwise the parsed value is
                    // formatted to two decimals, so a parsed 30 is sent as 30.00; String.format
                    // uses the default locale's decimal separator.
                    params.put("price", Utility.isEmpty(servicePrice) ? "" : String.format("%.2f", AppSettings.parseFloat(servicePrice)));
                    params.put("currency", "SG");
                    params.put("duration", duration.getText().toString().trim());
                    params.put("description", newService.description);
                    params.put("buffer_time_post", buffer.getText().toString().trim());

                    // An advance of 0 sends a lead time of 0 without calling the converter.
                    // Otherwise Service.getLeadTimeBooking combines the amount with the 1-based
                    // unit; for example, amount 2 at position 1 passes unit 2. The raw amount and
                    // unit are sent alongside it.
                    int getAdvance = AppSettings.parseInt(advance.getText().toString().trim());
                    int leadTimeBooking = 0;
                    if(getAdvance == 0) {
                        leadTimeBooking = 0;
                    } else {
                        leadTimeBooking = Service.getLeadTimeBooking(getAdvance, advanceUnit.getSelectedItemPosition() + 1);
                    }
                    params.put("lead_time_booking", leadTimeBooking + "");
                    params.put("lead_time_booking_display", getAdvance + "");
                    params.put("lead_time_booking_unit", (advanceUnit.getSelectedItemPosition() + 1) + "");

                    // the access token is kept out of the log
                    Map<String, String> loggedParams = new VaniHashMap<>();
                    loggedParams.putAll(params);
                    loggedParams.remove("access_token");
                    Timber.d("params: " + loggedParams.toString());

                    if(isAdded()) {
                        getActivity().setProgressBarIndeterminateVisibility(true);

                        Call<ResponseWrapper<Service>> call = null;
                        // A Service with a non-empty id is updated by that id; otherwise a new one
                        // is created.
                        if(s != null && !Utility.isEmpty(s.id)) {
                            Timber.d("Updating professionalService");
                            call = RestClient.get().updateProfessionalService(s.id, params);
                        } else {
                            call = RestClient.get().createProfessionalService(params);
                        }

                        if(call != null) {
                            call.enqueue(new Callback<ResponseWrapper<Service>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Service>> call, Response<ResponseWrapper<Service>> response) {
                                    // isLoading is cleared before the isAdded check, so a fragment
                                    // that is no longer attached does not stay locked.
                                    isLoading = false;
                                    // The callback can arrive after the fragment is detached, so
                                    // views and the activity are touched only while it is still
                                    // added.
                                    if(isAdded()) {
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        progress.setVisibility(View.GONE);
                                        buttons.setVisibility(View.VISIBLE);
                                        if(!Utility.isEmpty(response)) {
                                            if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                try {
                                                    Map<String, String> mixpanelParams = new VaniHashMap<>();
                                                    mixpanelParams.putAll(params);
                                                    if(s != null && !Utility.isEmpty(s.id)) {
                                                        mixpanelParams.put("service_id", s.id);
                                                    }

                                                    AppSettings.closeKeyboard(getActivity());
                                                    getActivity().setResult(Activity.RESULT_OK);
                                                    // With toPublish the activity stays open while
                                                    // processPublish sends the publish call. Otherwise
                                                    // the server message is shown and the activity
                                                    // finishes, with RESULT_OK already set.
                                                    if(toPublish) {
                                                        processPublish();
                                                    } else {
                                                        String message = response.body().message;
                                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                                        getActivity().finish();
                                                    }
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                    if(isAdded()) {
                                                        Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                // Unsuccessful responses and responses without a
                                                // body are passed to Utility.displayErrors.
                                                Utility.displayErrors(getActivity(), response, true);
                                            }
                                        } else {
                                            Utility.displayErrors(getActivity(), null, true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Service>> call, Throwable t) {
                                    // On a transport failure the buttons come back and the
                                    // throwable is printed.
                                    isLoading = false;
                                    if(isAdded()) {
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        progress.setVisibility(View.GONE);
                                        buttons.setVisibility(View.VISIBLE);
                                        if(!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Publishes the service by s.id. It is reached through processSave(true), which the publish
     * button starts, and that button is made visible only in a branch where s is set.
     */
    public void processPublish() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                buttons.setVisibility(View.GONE);

                RestClient.get().publishProfessionalService(s.id, accessToken).enqueue(new Callback<ResponseWrapper<Service>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Service>> call, Response<ResponseWrapper<Service>> response) {
                        if(isAdded()) {
                            // While attached, any response clears isLoading and brings the buttons
                            // back.
                            isLoading = false;
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            progress.setVisibility(View.GONE);
                            buttons.setVisibility(View.VISIBLE);
                            if(!Utility.isEmpty(response)) {
                                if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    String message = response.body().message;
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    AppSettings.closeKeyboard(getActivity());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Service>> call, Throwable t) {
                        if(isAdded()) {
                            isLoading = false;
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            progress.setVisibility(View.GONE);
                            buttons.setVisibility(View.VISIBLE);
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete action is added to the menu only when there is a Service.
        if(s != null) {
            inflater.inflate(R.menu.menu_professional_delete, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_delete) {
            if(!isLoading) {
                // isLoading is set before the dialog opens so further delete taps are ignored. The
                // Cancel button, dismissing the dialog, the delete callbacks and a token failure
                // clear it again.
                isLoading = true;
                new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_delete)
                        .setTitle(getActivity().getString(R.string.service_delete)).setMessage(getActivity().getString(R.string.service_delete_desc))
                        .setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(typeService == 1) {

                                }
                                // deleteService keeps isLoading set until its request completes.
                                deleteService();
                            }
                        }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isLoading = false;
                    }
                }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isLoading = false;
                    }
                });
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the delete call for s.id and finishes the activity with RESULT_OK on success. Error
     * responses and failures go to Utility.displayErrors.
     */
    public void deleteService() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                if(isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().deleteProfessionalService(s.id, accessToken).enqueue(new Callback<ResponseWrapper<Service>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Service>> call, Response<ResponseWrapper<Service>> response) {
                            if(isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(response)) {
                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        String message = response.body().message;
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        AppSettings.closeKeyboard(getActivity());
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Service>> call, Throwable t) {
                            if(isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String msg) {
                isLoading = false;
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Sends the deactivate call for s.id and finishes the activity with RESULT_OK on success. It
     * is wired to the deactivate button, which is shown for status 1, and does nothing while
     * another request is pending.
     */
    public void deactivateService() {
        if(!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    progress.setVisibility(View.VISIBLE);
                    buttons.setVisibility(View.GONE);

                    if(isAdded()) {
                        getActivity().setProgressBarIndeterminateVisibility(true);
                        RestClient.get().deactivateProfessionalService(s.id, accessToken).enqueue(new Callback<ResponseWrapper<Service>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Service>> call, Response<ResponseWrapper<Service>> response) {
                                if(isAdded()) {
                                    isLoading = false;
                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                    progress.setVisibility(View.GONE);
                                    buttons.setVisibility(View.VISIBLE);
                                    if(!Utility.isEmpty(response)) {
                                        if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            Map<String, String> param = new VaniHashMap<>();
                                            param.put("service_id", s.id);
                                            String message = response.body().message;
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            AppSettings.closeKeyboard(getActivity());
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        } else {
                                            Utility.displayErrors(getActivity(), response, true);
                                        }
                                    } else {
                                        Utility.displayErrors(getActivity(), null, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Service>> call, Throwable t) {
                                if(isAdded()) {
                                    isLoading = false;
                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                    progress.setVisibility(View.GONE);
                                    buttons.setVisibility(View.VISIBLE);
                                    if(!Utility.isEmpty(t)) {
                                        t.printStackTrace();
                                    }
                                    Utility.displayErrors(getActivity(), null, t, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Sends the activate call for s.id and finishes the activity with RESULT_OK on success. Its
     * button sits in the activate box shown for status 3, and it does nothing while another
     * request is pending.
     */
    public void activateService() {
        if(!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    progress.setVisibility(View.VISIBLE);
                    buttons.setVisibility(View.GONE);

                    RestClient.get().activateProfessionalService(s.id, accessToken).enqueue(new Callback<ResponseWrapper<Service>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Service>> call, Response<ResponseWrapper<Service>> response) {
                            if(isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                progress.setVisibility(View.GONE);
                                buttons.setVisibility(View.VISIBLE);
                                if(!Utility.isEmpty(response)) {
                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        String message = response.body().message;
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        AppSettings.closeKeyboard(getActivity());
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Service>> call, Throwable t) {
                            if(isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                progress.setVisibility(View.GONE);
                                buttons.setVisibility(View.VISIBLE);
                                if(!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Handles the image picker result: it opens the returned content Uri through the content
     * resolver and decodes it with BitmapFactory. A null data Intent or an unreadable stream ends
     * in the catch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code used both to launch the picker and to match its result in onActivityResult.
     */
    public static final int CODE_CAMERA = 192;
}
