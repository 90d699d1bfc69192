/*
 * Small working replacement of TedBottomPicker (gun0912.tedbottompicker, not served): instead of its
 * bottom sheet, show() adds a headless androidx Fragment that opens the system picker
 * (ACTION_GET_CONTENT, image/*) and hands the picked Uri to the OnImageSelectedListener on RESULT_OK.
 */
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Opens the system image picker when first created, instead of the library's bottom-sheet grid
 * with a camera tile. The Builder ignores its context, a cancelled pick calls nothing, and the
 * fragment removes itself after its result.
 */
public class TedBottomPicker extends Fragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    private static final int ELEGIR_IMAGEN = 1;

    private OnImageSelectedListener onImageSelectedListener;

    public void show(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, "TedBottomPicker").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, ELEGIR_IMAGEN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ELEGIR_IMAGEN) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && onImageSelectedListener != null) {
            onImageSelectedListener.onImageSelected(data.getData());
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    public static class Builder {
        private OnImageSelectedListener onImageSelectedListener;

        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.onImageSelectedListener = listener;
            return this;
        }

        /** The system picker has no peek height. */
        public Builder setPeekHeight(int peekHeight) {
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.onImageSelectedListener = onImageSelectedListener;
            return picker;
        }
    }
}
