/*
 * Opens a target app for a course or an AI exercise, using a shared JSON table kept in a CSV file
 * under external storage. Each public method first gets the table, either from the existing file
 * or from the string cached in Config, which is then written out as a new file. It checks the
 * requested package against the table's Table array and the moreSPOZ and presetSPOZ flags, and
 * confirms that the chosen package can be launched. It then writes the course data and the chosen
 * app back into the file. Failures return false, and the reason, when one is recorded, is read
 * afterwards through getErrorMessage.
 */
package com.dalrito.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.kada.R;
import com.dalrito.library.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemTable {
    /**
     * Failure text read through getErrorMessage. It is set only on the not-installed, not-listed
     * and JSON-error paths and is never cleared. A false return caused by an empty cached table or
     * an unreadable file therefore leaves the earlier text in place.
     */
    private String ErrorMessage;
    private String tableCSV;
    private String paramTable;
    private String paramCourse;
    private String paramMemberCode;
    private String paramTodayCourse;
    private String paramAccount;
    private String paramData;
    private String paramMoreSPOZ;
    private String paramPresetSPOZ;
    private String paramTrainingAPP;
    /**
     * Set by the CourseProjectObject overload after the matching loop, whether or not a match was
     * found. It stays null until that overload first reaches that point.
     */
    private CourseProjectObject myCourseProjectObject;

    public GetSystemTable() {
        // Fixed file name and JSON key names used by every read and write below.
        tableCSV = "dalritoTable.csv";
        paramTable = "Table";
        paramCourse = "OpenCourse";
        paramTodayCourse = "TodayCourse";
        paramAccount = "account";
        paramMemberCode = "memberCode";
        paramData = "data";
        paramMoreSPOZ = "moreSPOZ";
        paramPresetSPOZ = "presetSPOZ";
        paramTrainingAPP = "TrainingAPP";
        ErrorMessage = "";
    }

    private String getFilePath() {
        // Resolves to a DalritoTable folder under the external storage root and creates the folder
        // when missing on every call. Callers can therefore build file paths without checking the
        // folder first.
        String path = Environment.getExternalStorageDirectory() + "/DalritoTable";
        checkFilePath(path);
        return path;
    }

    private void checkFilePath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Returns the table file only when it already exists and null otherwise, which makes callers
     * fall back to the cached string in Config.
     */
    private File checkCSVIsExists(Context context) {
        File result;
        String path = getFilePath() + "/";
        File file = new File(path + tableCSV);
        if (file.exists() == false) {
            result = null;
        } else {
            result = file;
        }

        return result;
    }

    // True only when the whole table was written
    private boolean writeCSV(File file, String dataStr) {
        // Append set to false truncates the file, so the whole table is replaced. A byte order
        // mark character is written first, the same as in setBuildTableCSV. Any I/O failure is
        // printed and reported as false.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, false), "UTF-8"))) {
            bw.write(0XFEFF);
            bw.write(dataStr);
            bw.flush();
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean setBuildTableCSV(String dataStr) {
        boolean result = false;
        String path = getFilePath() + "/";
        File file = new File(path + tableCSV);
        try {
            // createNewFile returns false when the file already exists; in that case nothing is
            // written and false is returned. The append-mode stream therefore only ever writes
            // into a freshly created, empty file.
            boolean createResult = file.createNewFile();
            if (createResult == true) {
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true), "UTF-8"))) {
                    bw.write(0XFEFF);
                    bw.write(dataStr);
                    bw.flush();
                }
                result = true;
            } else {
                result = false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String readCSV(File file) {
        String result = null;
        StringBuilder sB = new StringBuilder();

        try {
            FileReader fileReader = new FileReader(file);
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String data = "";
                // readLine strips line terminators and the lines are joined with no separator, so
                // a multi-line file comes back as one string. Returns null if the file cannot be
                // opened or read.
                while ((data = bufferedReader.readLine()) != null) {
                    sB.append(data);
                }
                result = sB.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets OpenCourse to 0 in the given JSON text. If the text does not parse as a JSON object,
     * the input is returned unchanged.
     */
    private String changeUpdateState(String dataStr) {
        JSONObject obj;
        try {
            obj = new JSONObject(dataStr);
            obj.put(paramCourse, 0);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return dataStr;
        }
    }

    //--------------公用方法-----------------
    public CourseProjectObject getChangeCourseProjectObject() {
        return myCourseProjectObject;
    }

    //進入課程使用檢查ideabusTable是否存在，不存在取得後儲存，存在直接應用
    public boolean writeGoToCourseTableCSV(Activity activityContext, CourseProjectObject courseProjectObj, Config myConfig) {
        File tableFile = checkCSVIsExists(activityContext);
        String dtStr;
        JSONObject dtObj;
        if (tableFile == null) {
            dtStr = myConfig.getDalritoTableString();
            if (dtStr.contentEquals("")) {
                return false;
            } else {
                setBuildTableCSV(dtStr);
                // 指向剛建立的檔案，供後續寫入
                tableFile = new File(getFilePath() + "/" + tableCSV);
            }
        } else {
            dtStr = readCSV(tableFile);
            if (dtStr == null) return false;
        }

        try {
            boolean checkResult = false;

            dtObj = new JSONObject(dtStr);
            // The text is cached back into Config before any key is read, so the cache is
            // refreshed even if a later lookup throws.
            myConfig.setDalritoTableString(dtStr);

            JSONArray paramArr = dtObj.getJSONArray(paramTable);
            // getInt and getJSONArray throw JSONException when a key is missing, and that
            // exception is reported through ErrorMessage.
            int moreSPOZ = dtObj.getInt(paramMoreSPOZ);
            int presetSPOZ = dtObj.getInt(paramPresetSPOZ);

            String packageName = courseProjectObj.finalNextPageName;
            for (int i = 0; i < paramArr.length(); i++) {
                String packageNameStr = paramArr.getString(i);
                // For either SPOZ name the entries are not compared. With moreSPOZ 1 and Table
                // ["com.a", "com.b"], the first entry, com.a, is taken. Otherwise presetSPOZ 1
                // picks community and any other value picks multiplayer. An empty Table leaves
                // checkResult false even for SPOZ names. Any other name must equal an entry
                // exactly: "com.b" matches at index 1 and is kept unchanged.
                if (packageName.contentEquals("com.dalrito.spoz.community") || packageName.contentEquals("com.dalrito.spoz.multiplayer")) {
                    if (moreSPOZ == 1) {
                        courseProjectObj.finalNextPageName = packageNameStr;
                        checkResult = true;
                        break;
                    } else {
                        if (presetSPOZ == 1) {
                            courseProjectObj.finalNextPageName = "com.dalrito.spoz.community";
                        } else {
                            courseProjectObj.finalNextPageName = "com.dalrito.spoz.multiplayer";
                        }
                        checkResult = true;
                    }
                } else if (packageName.contentEquals(packageNameStr)) {
                    checkResult = true;
                    break;
                }
            }

            myCourseProjectObject = courseProjectObj;

            if (checkResult) {
                // getLaunchIntentForPackage returns null when the chosen package is not installed
                // or has no launcher activity.
                Intent launchIntent = activityContext.getPackageManager()
                        .getLaunchIntentForPackage(courseProjectObj.finalNextPageName);
                if (launchIntent == null) {
                    ErrorMessage = activityContext.getResources().getString(R.string.textTableNotInstall);
                    return false;
                } else {
                    // finalJson must be a JSON object holding a data array, otherwise
                    // JSONException is thrown. That array becomes TodayCourse, and OpenCourse is
                    // set to 1 together with the account, the member code and the chosen app.
                    JSONObject obj = new JSONObject(courseProjectObj.finalJson);
                    String accountStr = courseProjectObj.getAccount();
                    String memberCodeStr = courseProjectObj.getMemberCode();

                    JSONArray programsJson = obj.getJSONArray(paramData);

                    dtObj.put(paramCourse, 1);
                    dtObj.put(paramAccount, accountStr);
                    dtObj.put(paramMemberCode, memberCodeStr);
                    dtObj.put(paramTodayCourse, programsJson);
                    dtObj.put(paramTrainingAPP, courseProjectObj.finalNextPageName);

                    // The result is the outcome of the full rewrite of the file.
                    return writeCSV(tableFile, dtObj.toString());
                }
            } else {
                ErrorMessage = activityContext.getResources().getString(R.string.textTableNotOpen);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorMessage = e.getMessage();
            return false;
        }
    }

    //獲取正確程式並開啟： packageName
    public boolean writeGoToCourseTableCSV(Activity activityContext, AIExerciseObject aiExerciseObject, Config myConfig) {
        // Gets the table and matches the package in the same way as the CourseProjectObject
        // overload, rewriting aiExerciseObject.packageName in place. After a successful table
        // write it also starts the matched app itself.
        File tableFile = checkCSVIsExists(activityContext);//確認是否有ideabusTable.csv
        String dtStr;
        JSONObject dtObj;
        if (tableFile == null) {
            dtStr = myConfig.getDalritoTableString();
            if (dtStr.contentEquals("")) {
                return false;
            } else {
                setBuildTableCSV(dtStr);
                // 指向剛建立的檔案，供後續寫入
                tableFile = new File(getFilePath() + "/" + tableCSV);
            }
        } else {
            dtStr = readCSV(tableFile);
            if (dtStr == null) return false;
        }

        try {
            boolean checkResult = false;

            dtObj = new JSONObject(dtStr);
            myConfig.setDalritoTableString(dtStr);

            //Table 和package name   是否有相符合的
            JSONArray paramArr = dtObj.getJSONArray(paramTable);
            int moreSPOZ = dtObj.getInt(paramMoreSPOZ);
            int presetSPOZ = dtObj.getInt(paramPresetSPOZ);

            String packageName = aiExerciseObject.packageName;
            for (int i = 0; i < paramArr.length(); i++) {
                String packageNameStr = paramArr.getString(i);
                if (packageName.contentEquals("com.dalrito.spoz.community") || packageName.contentEquals("com.dalrito.spoz.multiplayer")) {
                    if (moreSPOZ == 1) {
                        aiExerciseObject.packageName = packageNameStr;
                        checkResult = true;
                        break;
                    } else {
                        if (presetSPOZ == 1) {
                            aiExerciseObject.packageName = "com.dalrito.spoz.community";
                        } else {
                            aiExerciseObject.packageName = "com.dalrito.spoz.multiplayer";
                        }
                        checkResult = true;
                    }
                } else if (packageName.contentEquals(packageNameStr)) {
                    checkResult = true;
                    break;
                }
            }

            if (checkResult) {
                Intent launchIntent = activityContext.getPackageManager()
                        .getLaunchIntentForPackage(aiExerciseObject.packageName);
                if (launchIntent == null) {
                    ErrorMessage = activityContext.getResources().getString(R.string.textTableNotInstall);
                    return false;
                } else {
                    JSONObject obj = new JSONObject(aiExerciseObject.json);
                    String accountStr = aiExerciseObject.getAccount();
                    String memberCodeStr = aiExerciseObject.getMemberCode();

                    JSONArray programsJson = obj.getJSONArray(paramData);

                    dtObj.put(paramCourse, 1);
                    dtObj.put(paramAccount, accountStr);
                    dtObj.put(paramMemberCode, memberCodeStr);
                    dtObj.put(paramTodayCourse, programsJson);
                    dtObj.put(paramTrainingAPP, aiExerciseObject.packageName);

                    // The app is started only after the table is written, so a failed write
                    // returns false without launching anything.
                    if (!writeCSV(tableFile, dtObj.toString())) return false;

                    // The exercise JSON goes in the data extra and url is sent as an empty string.
                    // The launcher category is added before startActivity.
                    launchIntent.putExtra("data", aiExerciseObject.json);
                    launchIntent.putExtra("url", "");
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    activityContext.startActivity(launchIntent);

                    return true;
                }
            } else {
                ErrorMessage = activityContext.getResources().getString(R.string.textTableNotOpen);
                return false;
            }
        } catch (JSONException e) {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Text left by the most recent failure that set it; it is empty if none has done so since
     * construction.
     */
    public String getErrorMessage() {
        return ErrorMessage;
    }
}
