/*
 * Talks to the catalogue back end over HTTP and turns its JSON replies into model objects for the
 * app's screens. Each public static method sends exactly one asynchronous GET or POST through the
 * shared client and returns nothing. Most methods hand their parsed result back by calling a
 * refresh method on the activity that asked. Most catalogue calls act only when the reply's error
 * field is null or absent; share, registerDevice and getRecipient check a boolean success field
 * instead. Most handlers show a non-cancelable progress dialog in onStart and dismiss it in
 * onFinish. Sign-up details that signUp saves to shared preferences are read back by getRecipient,
 * and notification replies are mirrored into local storage through PersistenceManager.
 */
package com.norrono.motorola.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.norrono.motorola.R;
import com.norrono.motorola.activities.AccessoriesActivity;
import com.norrono.motorola.activities.AccessoryDetailActivity;
import com.norrono.motorola.activities.FamiliesActivity;
import com.norrono.motorola.activities.MainActivity;
import com.norrono.motorola.activities.MultimediaActivity;
import com.norrono.motorola.activities.NotificationDetailActivity;
import com.norrono.motorola.activities.NotificationsActivity;
import com.norrono.motorola.activities.ProductsActivity;
import com.norrono.motorola.activities.RelatedActivity;
import com.norrono.motorola.activities.SearchActivity;
import com.norrono.motorola.activities.ShareActivity;
import com.norrono.motorola.activities.SignUpActivity;
import com.norrono.motorola.db.PersistenceManager;
import com.norrono.motorola.util.DialogUtil;
import com.norrono.motorola.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    /**
     * The back end's base address, set with the system property motorola.server.
     */
    private static final String SERVER = System.getProperty("motorola.server", "http://203.0.113.10");
    /**
     * Public base for image paths. Because it is static final and built from SERVER when the class
     * loads, setting the motorola.server property after that point has no effect on it or on the
     * other addresses below.
     */
    public static final String IMAGES_URL = SERVER + "/motorola/uploads/";
    /**
     * Prefix for every catalogue endpoint below except PUSH_URL. The endpoint constants are
     * relative and are concatenated onto it, so APP_URL + FAMILY_API is the full families address.
     */
    private static final String APP_URL = SERVER + "/motorola/catalogo/";
    /**
     * Posted to with form parameters by signUp rather than read with GET.
     */
    private static final String SIGN_UP_API = "api_catalogoregistro/create";
    private static final String FAMILY_API = "api_familia";
    private static final String PRODUCT_API = "api_producto";
    private static final String ACCESSORY_PRODUCT_API = "api_productoaccesorio";
    /**
     * Ends in a slash so that search can append the query text directly as the last path segment.
     */
    private static final String SEARCH_API = "api_producto/search/";
    private static final String ACCESSORY_TYPE_API = "api_tipoaccesorio";
    private static final String NOTIFICATIONS_API = "api_notificaciones";
    private static final String MULTIMEDIA_API = "api_multimedia";
    private static final String SHARE_API = "api_enviocompartir/create";
    /**
     * A complete address on a different path from APP_URL; registerDevice uses it as is.
     */
    private static final String PUSH_URL = SERVER + "/motorola/push/api_mobiles/create";
    /**
     * getRecipient appends "/view/" and the saved country to this.
     */
    private static final String RECIPIENT = "api_receptor";
    /**
     * One client serves every request in this class. The handlers build dialogs and toasts and
     * start activities, so each method must be called from the UI thread.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Posts the sign-up form and shows no progress dialog. On an accepted reply it stores the
     * user's details and switches to MainActivity; otherwise it shows the server's message or the
     * transport error in a dialog.
     */
    public static void signUp(final SignUpActivity activity, final String name, final String cellphone,
                              final String email, final String business_name, final String city,
                              final String country) {
        // The form keys must match what the create endpoint reads. Each value is sent exactly as
        // passed, with no trimming or validation here.
        RequestParams params = new RequestParams();
        params.put("nombre", name);
        params.put("celular", cellphone);
        params.put("correo", email);
        params.put("nombre_empresa", business_name);
        params.put("ciudad", city);
        params.put("pais", country);

        client.post(APP_URL + SIGN_UP_API, params, new JsonHttpResponseHandler() {

            // Carries the error text to the dialog. The field belongs to this one handler, so both
            // its callbacks see the same value.
            private String message;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isNull is true when the key is absent and when it holds JSON null, and both
                // count as success. A reply carrying "error": false is not null, so it takes the
                // error branch.
                if (response.isNull("error")) {
                    String activityName = activity.getClass().getSimpleName();
                    // The preferences file is named after the activity's simple class name. When
                    // the activity is exactly SignUpActivity, this is the same file getRecipient
                    // opens through SignUpActivity.class.getSimpleName(). The signed_up flag is
                    // stored next to the user's fields.
                    SharedPreferences prefs = activity.getSharedPreferences(activityName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("signed_up", true);
                    editor.putString("name", name);
                    editor.putString("cellphone", cellphone);
                    editor.putString("mail", email);
                    editor.putString("business", business_name);
                    editor.putString("city", city);
                    editor.putString("country", country);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the UI thread is not blocked before the screen changes.
                    editor.apply();
                    Toast.makeText(activity, "Usuario registrado exitosamente.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Finishing the sign-up screen before starting MainActivity keeps the form out
                    // of the back stack, so Back from the main screen does not return to it.
                    activity.finish();
                    activity.startActivity(intent);
                    // Called after startActivity so that the slide animation applies to this
                    // switch.
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // An error reply is expected to carry its text under data. If that key is
                    // missing, the exception is only printed and message keeps its earlier value,
                    // so no dialog appears when there is no earlier value.
                    try {
                        message = response.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (message != null) {
                        DialogUtil.showErrorDialog(activity, message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Concatenating with an empty string turns a null throwable message into the text
                // "null", so the dialog always receives a string.
                message = "" + throwable.getMessage();
                DialogUtil.showErrorDialog(activity, message);
            }
        });
    }

    /**
     * Loads every product family and passes the whole list to FamiliesActivity.refreshProducts,
     * with no filtering.
     */
    public static void getFamilies(final FamiliesActivity activity) {
        client.get(APP_URL + FAMILY_API, new JsonHttpResponseHandler() {
            // Created in onStart and dismissed in onFinish. The library calls onFinish after both
            // success and failure, so the dialog closes even when the request fails and no
            // onFailure is overridden.
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                // Not cancelable, so the user cannot dismiss it while the request is running; only
                // onFinish closes it.
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A reply with a non-null error is dropped silently: no list refresh and no
                // message, though the dialog still closes.
                if (response.isNull("error")) {
                    try {
                        ArrayList<Family> families = new ArrayList<>();
                        // The expected shape is data.familias as an array of objects whose id,
                        // nombre and img_imagen are strings. An id of "7" is parsed to the int 7.
                        JSONObject object = response.getJSONObject("data");
                        JSONArray familiesArray = object.getJSONArray("familias");
                        for (int i = 0; i < familiesArray.length(); i++) {
                            JSONObject f = familiesArray.getJSONObject(i);
                            String imageUrl = f.getString("img_imagen");
                            String title = f.getString("nombre");
                            // Ids arrive as text and go through Integer.parseInt, so the server
                            // must send plain decimal digits.
                            int id = Integer.parseInt(f.getString("id"));
                            Family family = new Family(imageUrl, title, id);
                            families.add(family);
                        }
                        // Called once with the full list, which is empty when familias is empty.
                        activity.refreshProducts(families);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches every product and filters by family on the device, because the request sends no
     * family parameter.
     */
    public static void getProducts(final ProductsActivity activity, final int familyId) {
        client.get(APP_URL + PRODUCT_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Product> products = new ArrayList<>();
                        // Here data is the product array itself, unlike the families reply, where
                        // data is an object that wraps the list.
                        JSONArray productsArray = response.getJSONArray("data");
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject jsonProduct = productsArray.getJSONObject(i);
                            int fId = Integer.parseInt(jsonProduct.getString("familia_id"));
                            // With familyId 3, a row whose familia_id is "3" is kept and a row
                            // with "4" is skipped. Kept rows stay in the reply's order.
                            if (fId == familyId) {
                                String imageUrl = jsonProduct.getString("img_imagen");
                                String title = jsonProduct.getString("nombre");
                                int id = Integer.parseInt(jsonProduct.getString("id"));
                                String ref = jsonProduct.getString("referencia");
                                String desc = jsonProduct.getString("descripcion");
                                Product product = new Product(imageUrl, title, id, ref, desc);
                                products.add(product);
                            }
                        }
                        // Receives an empty list when no product belongs to the family.
                        activity.refreshProducts(products);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches every product-accessory link and keeps those for productId. It passes those
     * accessories and the product's banner image to the activity with the flag true.
     */
    public static void getAccessoriesOfProduct(final AccessoriesActivity activity,
                                               final int productId) {
        client.get(APP_URL + ACCESSORY_PRODUCT_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Accessory> accessories = new ArrayList<>();
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONArray productsArray = dataObject.getJSONArray("productoAccesorio");
                        // The banner comes from the nested producto object of the first matching
                        // link; later matches skip that lookup.
                        String bannerImgUrl = null;
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject jsonAccessory = productsArray.getJSONObject(i);
                            int productoId = Integer.parseInt(jsonAccessory.getString("producto_id"));
                            // A link for any other product is skipped entirely. If no link
                            // matches, the activity receives an empty list and a null banner.
                            if (productoId == productId) {
                                if (bannerImgUrl == null) {
                                    JSONObject product = jsonAccessory.getJSONObject("producto");
                                    bannerImgUrl = product.getString("img_imagenBanner");
                                }
                                JSONObject data = jsonAccessory.getJSONObject("accesorio");
                                String imageUrl = data.getString("img_imagen");
                                String title = data.getString("nombre");
                                int id = Integer.parseInt(data.getString("id"));
                                String ref = data.getString("referencia");
                                // The type name is read from the nested tipo object, while typeId
                                // is parsed from the accessory's own tipo_id field.
                                String tipo = data.getJSONObject("tipo").getString("nombre");
                                int typeId = Integer.parseInt(data.getString("tipo_id"));
                                Accessory accessory = new Accessory(id, title, imageUrl, ref, tipo, typeId);
                                accessories.add(accessory);
                            }
                        }
                        // getProduct calls the same method with false, passing only a banner and
                        // an existing list.
                        activity.refreshAccessories(accessories, bannerImgUrl, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same link request as the overload above but keeps only accessories of one type,
     * then attaches each one's feature values. The result goes to AccessoryDetailActivity.
     */
    public static void getAccessoriesOfProduct(final AccessoryDetailActivity activity,
                                               final int productId, final int accessoryTypeId) {
        client.get(APP_URL + ACCESSORY_PRODUCT_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Accessory> accessories = new ArrayList<>();
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONArray productsArray = dataObject.getJSONArray("productoAccesorio");
                        String bannerImgUrl = null;
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject jsonAccessory = productsArray.getJSONObject(i);
                            int productoId = Integer.parseInt(jsonAccessory.getString("producto_id"));
                            if (productoId == productId) {
                                if (bannerImgUrl == null) {
                                    JSONObject product = jsonAccessory.getJSONObject("producto");
                                    bannerImgUrl = product.getString("img_imagenBanner");
                                }
                                JSONObject data = jsonAccessory.getJSONObject("accesorio");
                                // The type filter sits inside the product match, so a link is kept
                                // only when it matches both productId and accessoryTypeId.
                                int typeId = Integer.parseInt(data.getString("tipo_id"));
                                if (typeId == accessoryTypeId) {
                                    String imageUrl = data.getString("img_imagen");
                                    String title = data.getString("nombre");
                                    int id = Integer.parseInt(data.getString("id"));
                                    String ref = data.getString("referencia");
                                    String tipo = data.getJSONObject("tipo").getString("nombre");
                                    Accessory accessory = new Accessory(id, title, imageUrl, ref, tipo, typeId);
                                    accessories.add(accessory);
                                }
                            }
                        }
                        // Builds a catalogue of feature names by id, with orden_id as the sort
                        // index and empty content. The actual values come from the relation array
                        // that follows.
                        ArrayList<Feature> allFeatures = new ArrayList<>();
                        JSONArray featuresArray = dataObject.getJSONArray("caracteristicas");
                        for (int i = 0; i < featuresArray.length(); i++) {
                            JSONObject jsonFeature = featuresArray.getJSONObject(i);
                            String title = jsonFeature.getString("nombre");
                            int id = Integer.parseInt(jsonFeature.getString("id"));
                            int index = Integer.parseInt(jsonFeature.getString("orden_id"));
                            Feature feature = new Feature(title, "", index, id);
                            allFeatures.add(feature);
                        }
                        // Each relation row pairs one accessory with one feature and its text
                        // value. A feature with id 5, nombre "Peso" and orden_id 2, plus a
                        // relation with accesorio_id "10", caracteristica_id "5" and contenido
                        // "200 g", adds Feature("Peso", "200 g", 2, 5) to accessory 10.
                        JSONArray featuresAccessoriesArray = dataObject.getJSONArray("caracteristicaAccesorios");
                        for (int i = 0; i < featuresAccessoriesArray.length(); i++) {
                            Feature f = null;
                            JSONObject relation = featuresAccessoriesArray.getJSONObject(i);
                            int accessoryId = Integer.parseInt(relation.getString("accesorio_id"));
                            int featureId = Integer.parseInt(relation.getString("caracteristica_id"));
                            String content = relation.getString("contenido");
                            for (Feature allFeature : allFeatures) {
                                if (allFeature.getId() == featureId) {
                                    // A new Feature is built for every relation, so two
                                    // accessories that share a feature each get their own object
                                    // carrying their own content.
                                    f = new Feature(allFeature.getTitle(), content, allFeature.getIndex(), featureId);
                                    break;
                                }
                            }
                            for (Accessory a : accessories) {
                                // A relation is dropped when its feature id is not in the
                                // catalogue, since f stays null. It is also dropped when its
                                // accessory was filtered out above. Only the first accessory with
                                // a matching id receives the feature.
                                if (accessoryId == a.getId() && f != null) {
                                    a.addFeature(f);
                                    break;
                                }
                            }
                        }
                        // Accessories without any relation rows are still passed, with no features
                        // added.
                        activity.refreshAccessories(accessories);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches all accessory types and takes the accessories listed under the type whose id equals
     * type_id. It then attaches feature values the same way as the per-product overload.
     */
    public static void getAccessoriesOfType(final AccessoryDetailActivity activity, final int type_id) {
        client.get(APP_URL + ACCESSORY_TYPE_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Accessory> accessories = new ArrayList<>();
                        boolean found = false;
                        JSONObject data = response.getJSONObject("data");
                        JSONArray typesArray = data.getJSONArray("tipoAccesorio");
                        // The found flag ends the outer loop after the first matching type, so a
                        // duplicate type id later in the array is never read.
                        for (int i = 0; i < typesArray.length() && !found; i++) {
                            JSONObject jsonType = typesArray.getJSONObject(i);
                            int id = Integer.parseInt(jsonType.getString("id"));
                            if (id == type_id) {
                                found = true;
                                JSONArray accessoriesArray = jsonType.getJSONArray("catalogoAccesorios");
                                for (int j = 0; j < accessoriesArray.length(); j++) {
                                    JSONObject jsonAccessory = accessoriesArray.getJSONObject(j);
                                    String imageUrl = jsonAccessory.getString("img_imagen");
                                    String title = jsonAccessory.getString("nombre");
                                    // The outer id is overwritten with each accessory's id. The
                                    // type comparison has already run, and found stops the outer
                                    // loop after this pass, so the overwritten value is never
                                    // compared again.
                                    id = Integer.parseInt(jsonAccessory.getString("id"));
                                    String ref = jsonAccessory.getString("referencia");
                                    // Every accessory under this type gets the enclosing type's
                                    // name, not a name from the accessory itself.
                                    String type = jsonType.getString("nombre");
                                    int typeId = Integer.parseInt(jsonAccessory.getString("tipo_id"));
                                    Accessory accessory = new Accessory(id, title, imageUrl, ref, type, typeId);
                                    accessories.add(accessory);
                                }
                            }
                        }
                        // Same catalogue-and-relation join as the per-product overload, read from
                        // this reply's data object. If no type matched, the accessory list is
                        // empty and every relation is dropped.
                        ArrayList<Feature> allFeatures = new ArrayList<>();
                        JSONArray featuresArray = data.getJSONArray("caracteristicas");
                        for (int i = 0; i < featuresArray.length(); i++) {
                            JSONObject jsonFeature = featuresArray.getJSONObject(i);
                            String title = jsonFeature.getString("nombre");
                            int id = Integer.parseInt(jsonFeature.getString("id"));
                            int index = Integer.parseInt(jsonFeature.getString("orden_id"));
                            Feature feature = new Feature(title, "", index, id);
                            allFeatures.add(feature);
                        }
                        JSONArray featuresAccessoriesArray = data.getJSONArray("caracteristicaAccesorios");
                        for (int i = 0; i < featuresAccessoriesArray.length(); i++) {
                            Feature f = null;
                            JSONObject relation = featuresAccessoriesArray.getJSONObject(i);
                            int accessoryId = Integer.parseInt(relation.getString("accesorio_id"));
                            int featureId = Integer.parseInt(relation.getString("caracteristica_id"));
                            String content = relation.getString("contenido");
                            for (Feature allFeature : allFeatures) {
                                if (allFeature.getId() == featureId) {
                                    f = new Feature(allFeature.getTitle(), content, allFeature.getIndex(), featureId);
                                    break;
                                }
                            }
                            for (Accessory a : accessories) {
                                if (accessoryId == a.getId() && f != null) {
                                    a.addFeature(f);
                                    break;
                                }
                            }
                        }
                        // Called even when type_id matched nothing, so the screen can show an
                        // empty list.
                        activity.refreshAccessories(accessories);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs a free-text search and flattens families, products and accessories into one list of
     * Family objects tagged by kind. No progress dialog or failure handler is attached, so a
     * failed request changes nothing on screen.
     */
    public static void search(final SearchActivity activity, String text) {
        // The query text becomes the last path segment exactly as passed; this method does no
        // encoding.
        String url = APP_URL + SEARCH_API + text;
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Family> results = new ArrayList<>();
                        JSONObject data = response.getJSONObject("data");
                        JSONArray array = data.getJSONArray("familias");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String imageUrl = object.getString("img_imagen");
                            String title = object.getString("nombre");
                            int id = Integer.parseInt(object.getString("id"));
                            Family family = new Family(imageUrl, title, id);
                            // The kind tags the source list: 0 for families, 1 for products, 2 for
                            // accessories. Results keep that order, with families first and
                            // accessories last.
                            family.setKind(0);
                            results.add(family);
                        }
                        array = data.getJSONArray("productos");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String imageUrl = object.getString("img_imagen");
                            String title = object.getString("nombre");
                            int id = Integer.parseInt(object.getString("id"));
                            Family family = new Family(imageUrl, title, id);
                            family.setKind(1);
                            results.add(family);
                        }
                        array = data.getJSONArray("accesorios");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String imageUrl = object.getString("img_imagen");
                            String title = object.getString("nombre");
                            int id = Integer.parseInt(object.getString("id"));
                            Family family = new Family(imageUrl, title, id);
                            family.setKind(2);
                            // Only accessory results get a type id, parsed from their own tipo_id.
                            family.setTypeId(Integer.parseInt(object.getString("tipo_id")));
                            results.add(family);
                        }
                        // Logs each result's name for debugging; this has no effect on what is
                        // returned.
                        for (Family family : results) {
                            Log.d("Result", family.getName());
                        }
                        activity.refreshResponses(results);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works in reverse: it finds every product linked to accessoryId, using the same link list
     * that getAccessoriesOfProduct reads.
     */
    public static void getRelatedProducts(final RelatedActivity activity, final int accessoryId) {
        Log.d("url", APP_URL + ACCESSORY_PRODUCT_API);
        Log.d("accessory id", accessoryId + "");
        client.get(APP_URL + ACCESSORY_PRODUCT_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        ArrayList<Product> products = new ArrayList<>();
                        JSONArray productsArray = response.getJSONObject("data").getJSONArray("productoAccesorio");
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject jsonObject = productsArray.getJSONObject(i);
                            int id = Integer.parseInt(jsonObject.getString("accesorio_id"));
                            // Matches on the link's accesorio_id. With accessoryId 10, every link
                            // whose accesorio_id is "10" adds its nested producto, so a product
                            // linked twice appears twice.
                            if (id == accessoryId) {
                                JSONObject jsonProduct = jsonObject.getJSONObject("producto");
                                String imageUrl = jsonProduct.getString("img_imagen");
                                String title = jsonProduct.getString("nombre");
                                String ref = jsonProduct.getString("referencia");
                                String desc = jsonProduct.getString("descripcion");
                                // From here id holds the product's own id. The filter comparison
                                // for this row is already done.
                                id = Integer.parseInt(jsonProduct.getString("id"));
                                Product product = new Product(imageUrl, title, id, ref, desc);
                                products.add(product);
                            }
                        }
                        activity.refreshProducts(products);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches notifications in the activity's language, syncs them into local storage, and shows
     * them with their stored read state.
     */
    public static void getAllNotifications(final NotificationsActivity activity) {
        // If getLanguage returns "es", the address ends in api_notificaciones?lg=es.
        String url = String.format("%s%s?lg=%s", APP_URL, NOTIFICATIONS_API, activity.getLanguage());
        client.get(url, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        // This overload opens a new PersistenceManager for each reply; the other
                        // two overloads use one supplied by the caller.
                        PersistenceManager manager = new PersistenceManager(activity);
                        JSONArray data = response.getJSONArray("data");
                        ArrayList<Notification> notifications = new ArrayList<>();
                        int[] notificationsIds = new int[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonNotification = data.getJSONObject(i);
                            int id = Integer.parseInt(jsonNotification.getString("id"));
                            String title = jsonNotification.getString("nombre");
                            String date = jsonNotification.getString("fecha");
                            notificationsIds[i] = id;
                            Notification notification = new Notification(id, title, date);
                            notifications.add(notification);
                            // The insert runs before the read-state lookup, so the lookup finds a
                            // stored row even for a notification seen for the first time.
                            manager.insertNotification(notification);
                            boolean read = manager.isNotificationRead(notification);
                            notification.setRead(read);
                        }
                        // The array holds exactly the ids from this reply, one per row, and is
                        // passed even when the reply is empty.
                        manager.deleteUnusedNotifications(notificationsIds);
                        activity.refreshNotifications(notifications);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same storage sync as above, but with no language parameter and no UI refresh afterwards. The
     * progress dialog is built on the given context, so that context must be able to show a
     * dialog, such as an Activity.
     */
    public static void getAllNotifications(final Context context, final PersistenceManager manager) {
        client.get(APP_URL + NOTIFICATIONS_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setMessage(context.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        int[] notificationsIds = new int[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonNotification = data.getJSONObject(i);
                            int id = Integer.parseInt(jsonNotification.getString("id"));
                            String title = jsonNotification.getString("nombre");
                            String date = jsonNotification.getString("fecha");
                            notificationsIds[i] = id;
                            Notification notification = new Notification(id, title, date);
                            manager.insertNotification(notification);
                        }
                        // Runs only after every row has been inserted, so pruning sees the
                        // complete id list of this reply.
                        manager.deleteUnusedNotifications(notificationsIds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same sync as the Context overload, plus the language parameter and a final
     * refreshNotificationCount so MainActivity can update its count after storage changes.
     */
    public static void getAllNotifications(final MainActivity activity, final PersistenceManager manager) {
        String url = String.format("%s%s?lg=%s", APP_URL, NOTIFICATIONS_API, activity.getLanguage());
        client.get(url, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        int[] notificationsIds = new int[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonNotification = data.getJSONObject(i);
                            int id = Integer.parseInt(jsonNotification.getString("id"));
                            String title = jsonNotification.getString("nombre");
                            String date = jsonNotification.getString("fecha");
                            notificationsIds[i] = id;
                            Notification notification = new Notification(id, title, date);
                            manager.insertNotification(notification);
                        }
                        manager.deleteUnusedNotifications(notificationsIds);
                        // Reached only when the whole reply parsed, so a failed parse leaves the
                        // count unchanged.
                        activity.refreshNotificationCount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the whole notification list and picks out the entry for notificationId. Other rows
     * are read only as far as their id.
     */
    public static void getNotification(final NotificationDetailActivity activity, final int notificationId) {
        String url = String.format("%s%s?lg=%s", APP_URL, NOTIFICATIONS_API, activity.getLanguage());
        client.get(url, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        Notification notification = null;
                        boolean got = false;
                        // The got flag stops the scan at the first matching id.
                        for (int i = 0; i < data.length() && !got; i++) {
                            JSONObject jsonNotification = data.getJSONObject(i);
                            int id = Integer.parseInt(jsonNotification.getString("id"));
                            if (id == notificationId) {
                                String title = jsonNotification.getString("nombre");
                                String date = jsonNotification.getString("fecha");
                                String imageUrl = jsonNotification.getString("img_imagen");
                                String detail = jsonNotification.getString("cuerpo");
                                // Html.fromHtml followed by toString turns the server's markup
                                // into plain text, dropping tags and decoding entities.
                                // "<b>Hola</b> &amp; más" becomes "Hola & más". The image address
                                // skips this step.
                                title = Html.fromHtml(title).toString();
                                detail = Html.fromHtml(detail).toString();
                                date = Html.fromHtml(date).toString();
                                notification = new Notification(id, title, date);
                                notification.setDetailText(detail);
                                notification.setImageUrl(imageUrl);
                                got = true;
                            }
                        }
                        // If no row matches, the activity gets no call and keeps whatever it was
                        // showing.
                        if (got) {
                            activity.refreshNotification(notification);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the multimedia link list in the activity's language and passes it to refreshLinks.
     */
    public static void getMultimedia(final MultimediaActivity activity) {
        String url = String.format("%s%s?lg=%s", APP_URL, MULTIMEDIA_API, activity.getLanguage());
        client.get(url, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        JSONArray multimedia = response.getJSONObject("data").getJSONArray("multimedia");
                        ArrayList<Link> links = new ArrayList<>();
                        for (int i = 0; i < multimedia.length(); i++) {
                            JSONObject jsonLink = multimedia.getJSONObject(i);
                            String title = jsonLink.getString("nombre");
                            // The key is read exactly as decripcion. If any entry lacks it,
                            // getString throws and the whole list is dropped.
                            String desc = jsonLink.getString("decripcion");
                            int id = Integer.parseInt(jsonLink.getString("id"));
                            // This local url shadows the request address built above; only the
                            // link's own address is stored in the Link.
                            String url = jsonLink.getString("url");
                            Link link = new Link(id, title, desc, url);
                            links.add(link);
                        }
                        activity.refreshLinks(links);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts a share request with the sender's name, the recipient's name and address, the message
     * and the language. Success returns to MainActivity; any failure shows a toast.
     */
    public static void share(final String name, final String to, final String email, final String msg,
                             final ShareActivity activity) {
        RequestParams params = new RequestParams();
        params.put("nombre_usuario", name);
        params.put("nombre_destinatario", to);
        params.put("correo_destinatario", email);
        params.put("mensaje", msg);
        params.put("lg", activity.getLanguage());

        client.post(APP_URL + SHARE_API, params, new JsonHttpResponseHandler() {

            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // This reply is judged by a boolean success field, not the error key. If the
                    // field is missing, getBoolean throws and control moves to the catch below.
                    if (response.getBoolean("success")) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.mail_sent), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity, MainActivity.class);
                        // As in signUp, finishing first keeps the share form out of the back
                        // stack.
                        activity.finish();
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.share_error),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The exception text follows the share error string directly, with no
                    // separator between them.
                    Toast
                            .makeText(
                                    activity,
                                    activity.getResources().getString(R.string.share_error)
                                            + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport failures show the same error string followed by the throwable's
                // message.
                Toast
                        .makeText(
                                activity,
                                activity.getResources().getString(R.string.share_error)
                                        + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the push registration id to the push endpoint. The outcome is only logged and no UI is
     * touched, so nothing tells the user whether it worked.
     */
    public static void registerDevice(String regId) {
        RequestParams params = new RequestParams();
        params.put("uuid", regId);
        // device_type is always sent as the fixed value 2.
        params.put("device_type", 2);
        client.post(PUSH_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing success field throws here and is logged by the catch below.
                    if (response.getBoolean("success")) {
                        Log.d("Device registration", "Device successfully registered");
                    } else {
                        Log.e("Device registration", "Failed");
                    }
                } catch (JSONException e) {
                    Log.e("Device registration", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("Registering device", "" + throwable.getMessage());
            }
        });
    }

    /**
     * Looks up the contact address for the user's saved country, stores it in preferences, and
     * opens the mail flow through Util.sendMail.
     */
    public static void getRecipient(final Context context) {
        // Reads the country that signUp saved in the SignUpActivity preferences file.
        SharedPreferences prefs = context.getSharedPreferences(SignUpActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String country = prefs.getString("country", "");
        // A saved country of "Chile" produces an address ending in api_receptor/view/Chile.
        String url = APP_URL + RECIPIENT + "/view/" + country;
        Log.d("URL", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("data");
                        // getJSONObject throws rather than returning null when data is absent or
                        // is not an object, so such replies reach the catch.
                        if (data != null) {
                            String recipient = data.getString("correo");
                            Log.d("Mail", "" + recipient);
                            SharedPreferences prefs = context.getSharedPreferences(getClass()
                                    .getSimpleName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("recipient", recipient);
                            editor.apply();
                            // Mail is sent only after the address is stored. Any parse error
                            // before this point means the mail flow never starts.
                            Util.sendMail(context, recipient);
                        }
                    } else {
                        Log.e("Getting recipient", "Failed");
                    }
                } catch (JSONException e) {
                    Log.e("Getting recipient", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("Registering device", "" + throwable.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Refetches the full product list only to find the banner image for productId. It then hands
     * the caller's existing accessories back with the flag false.
     */
    public static void getProduct(final AccessoriesActivity activity, final int productId,
                                  final ArrayList<Accessory> oldAccessories) {
        client.get(APP_URL + PRODUCT_API, new JsonHttpResponseHandler() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.getting_info));
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.isNull("error")) {
                    try {
                        Log.d("Response", response.toString());
                        JSONArray productsArray = response.getJSONArray("data");
                        String bannerImgUrl = null;
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject jsonProduct = productsArray.getJSONObject(i);
                            int id = Integer.parseInt(jsonProduct.getString("id"));
                            // The null check keeps the first matching product's banner. If no
                            // product has that id, the banner stays null.
                            if (id == productId && bannerImgUrl == null) {
                                bannerImgUrl = jsonProduct.getString("img_imagenBanner");
                            }
                        }
                        // oldAccessories goes back exactly as received; only the banner comes from
                        // this reply.
                        activity.refreshAccessories(oldAccessories, bannerImgUrl, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }
}
