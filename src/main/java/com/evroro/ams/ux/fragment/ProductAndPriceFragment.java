package com.evroro.ams.ux.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.ProductInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.ProductandPriceRecycleviewAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The product list from the Product table with its group, searchable by code or name. The media
 * icon opens the product's file, which the sync stores in AMS/Media.
 */
public class ProductAndPriceFragment extends Fragment implements ProductInterface {
    /**
     * Kept in a field so the search watcher filters the same list that onCreateView built.
     */
    private ProductandPriceRecycleviewAdapter adapter;

    public ProductAndPriceFragment() {
    }

    public static ProductAndPriceFragment newInstance() {
        ProductAndPriceFragment fragment = new ProductAndPriceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_and_price, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_product_price);

        RecyclerView recyclerView = view.findViewById(R.id.recycleview_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The whole table is read on the main thread while the view is built.
        adapter = new ProductandPriceRecycleviewAdapter(getActivity(), loadProduct(), this);
        recyclerView.setAdapter(adapter);

        EditText search = view.findViewById(R.id.edt_search_product);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change of the text, deletions included, and filters the full list
                // each time.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Code, name and media are never null here, as the adapter and its filter need them.
     */
    private ArrayList<Product> loadProduct() {
        ArrayList<Product> list = new ArrayList<>();
        SQLiteDatabase db = Database.initDatabase(getActivity(), "amsapollo.db");
        // Code, name and media fall back to '', but SmallImage may stay null. The LEFT JOIN keeps
        // products whose group has no ProductGroup row, and their last column is then the raw
        // group code. For example, a ProductGroup of 'G1' with no matching row gives "G1". ORDER
        // BY uses the raw Name, so in SQLite rows with a NULL name come first.
        Cursor cursor = db.rawQuery("SELECT IFNULL(p.Code, ''), IFNULL(p.Name, ''), p.SmallImage, IFNULL(p.Media, ''), IFNULL(g.Descr, p.ProductGroup)"
                + " FROM Product p LEFT JOIN ProductGroup g ON g.Code = p.ProductGroup ORDER BY p.Name", null);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT order.
                Product product = new Product(cursor.getString(0), cursor.getString(1));
                product.setSmallImage(cursor.getString(2));
                product.setMedia(cursor.getString(3));
                // The brand field holds the group's description, not a brand column.
                product.setBrand(cursor.getString(4));
                list.add(product);
            }
        } finally {
            // The finally block closes both the cursor and the database even when reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Selecting a product does nothing on this screen.
     */
    @Override
    public void onProductSelect() {
    }

    @Override
    public void openFile(Product item) {
        // The path is the storage root, then AMS/Media, then the media name. For example, media
        // "a.pdf" gives /sdcard/AMS/Media/a.pdf when the root is /sdcard. An empty media name
        // gives the folder itself.
        File file = new File(Environment.getExternalStorageDirectory() + "/AMS/Media/" + item.getMedia());
        // isFile is false both for a missing file and for a folder, which covers an empty media
        // name.
        if (!file.isFile()) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.file_not_found), MsgUtils.ToastLength.SHORT);
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // file:// URIs may not leave the app from API 24 on; same provider as utils.Camera.
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
        } else {
            // Below API 24 a plain file URI is allowed.
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file name's extension.
        intent.setDataAndType(uri, Utils.getMimeTypeOfFile(file.getName()));
        // The viewer needs this flag to read the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.no_app_to_open), MsgUtils.ToastLength.SHORT);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}
