// Stand-in for the cloud face service: a readable image holds one face, persons are kept in memory, verify compares pixels.
package face.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceService {
    private static final int SIDE = 16;
    private final HashMap<String, float[]> persons = new HashMap<>();

    public JSONObject DetectFace(String imagePath) throws IOException, JSONException {
        float[] face = read(imagePath);
        JSONArray faces = new JSONArray();
        if (face != null) {
            faces.put(new JSONObject().put("face_id", String.valueOf(imagePath.hashCode())));
        }
        return result(0, "OK").put("face", faces);
    }

    public synchronized JSONObject NewPerson(String imagePath, String personId, List<String> groupIds)
            throws IOException, JSONException {
        if (persons.containsKey(personId)) {
            return result(-1302, "ERROR_PERSON_EXISTED");
        }
        float[] face = read(imagePath);
        if (face == null) {
            return result(-1101, "ERROR_NO_FACE");
        }
        persons.put(personId, face);
        return result(0, "OK").put("person_id", personId).put("group_ids", new JSONArray(groupIds));
    }

    public synchronized JSONObject FaceVerify(String imagePath, String personId) throws IOException, JSONException {
        float[] known = persons.get(personId);
        if (known == null) {
            return result(-1303, "ERROR_PERSON_NOT_EXISTED");
        }
        float[] face = read(imagePath);
        if (face == null) {
            return result(-1101, "ERROR_NO_FACE");
        }
        double confidence = similarity(known, face);
        return result(0, "OK").put("confidence", confidence).put("ismatch", confidence > 51);
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("errorcode", code).put("errormsg", msg);
    }

    /** Grey levels of the image shrunk to SIDE x SIDE, or null when it is not a readable image. */
    private static float[] read(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        if (op.outWidth <= 0 || op.outHeight <= 0) {
            return null;
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = Math.max(1, Math.min(op.outWidth, op.outHeight) / (SIDE * 4));
        Bitmap b = BitmapFactory.decodeFile(path, op);
        if (b == null) {
            return null;
        }
        Bitmap s = Bitmap.createScaledBitmap(b, SIDE, SIDE, true);
        float[] grey = new float[SIDE * SIDE];
        for (int i = 0; i < grey.length; i++) {
            int c = s.getPixel(i % SIDE, i / SIDE);
            grey[i] = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
        }
        return grey;
    }

    /** 0..100: the correlation of the two grey images (flat images: 100 when of the same shade). */
    private static double similarity(float[] a, float[] b) {
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i];
            mb += b[i];
        }
        ma /= a.length;
        mb /= b.length;
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        if (aa < 1e-6 || bb < 1e-6) {
            return aa < 1e-6 && bb < 1e-6 && Math.abs(ma - mb) < 8 ? 100 : 0;
        }
        return Math.max(0, ab / Math.sqrt(aa * bb)) * 100;
    }
}
