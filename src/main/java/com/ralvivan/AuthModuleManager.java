/*
 * Reads, writes and deletes a feature-authorization config kept as an encoded JSON file, and
 * answers which device modules that config enables. reloadConfig parses the file in the device's
 * config directory into a FunctionInfo and caches its function key in a static int. isHaveModule
 * loads the config lazily while that cache is zero and a file exists, then tests one bit of the
 * key divided by 100. writeConfig serializes with JsonUtils, passes the text through
 * ConfigCodec.encode and then runs a shell chmod on the file. The config directory is defined only
 * for the ST327 model family; other models throw UnsupportedOperationException.
 */
package com.ralvivan;

import android.os.Environment;
import android.util.Log;

import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.ShellExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public final class AuthModuleManager implements StModuleManager.IStModuleManager {

    /**
     * Shared by all instances. 0 means nothing has been loaded; a config whose key is 0 makes
     * isHaveModule re-read the file on every call.
     */
    private static int cachedModuleCode = 0;

    @Override
    public void reloadConfig() {
        // A missing or unparsable file gives null, and the previously cached key is kept.
        // getFunctionKey uses Integer.parseInt, so a null or non-numeric special code throws from
        // here.
        FunctionInfo functionList = readConfig();
        if (functionList != null) {
            cachedModuleCode = functionList.getFunctionKey();
        }
    }

    @Override
    public boolean isHaveModule(StModuleManager.IStModuleManager.STModuleType type) {
        // Loads only while nothing is cached. A nonzero key is never refreshed here, so a config
        // written later is seen only after reloadConfig is called.
        if (0 == cachedModuleCode) {
            if (configExists()) {
                reloadConfig();
            }
        }

        // Each type tests one bit of cachedModuleCode / 100, the function-code part with the
        // special code dropped. Example: key 1903 gives 19 = 0x13, so A (0x1) and X (0x10) are
        // true and H (0x8) is false.
        switch (type) {
            case A:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_1) > 0) {
                    return true;
                } else {
                    return false;
                }

            case H:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_8) > 0) {
                    return true;
                } else {
                    return false;
                }

            case X:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_16) > 0) {
                    return true;
                } else {
                    return false;
                }

            case S:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_32) > 0) {
                    return true;
                } else {
                    return false;
                }

            case Q:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_64) > 0) {
                    return true;
                } else {
                    return false;
                }

            case W:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_32768) > 0) {
                    return true;
                } else {
                    return false;
                }

            case O:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_4096) > 0) {
                    return true;
                } else {
                    return false;
                }

            case D:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_2048) > 0) {
                    return true;
                } else {
                    return false;
                }

            case E:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_16384) > 0) {
                    return true;
                } else {
                    return false;
                }

            case F:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_8192) > 0) {
                    return true;
                } else {
                    return false;
                }

            case G:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_4) > 0) {
                    return true;
                } else {
                    return false;
                }

            case T:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_65536) > 0) {
                    return true;
                } else {
                    return false;
                }

            case Zero:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_131072) > 0) {
                    return true;
                } else {
                    return false;
                }

            case G1577:
                if ((cachedModuleCode / 100 & ModuleFlags.FLAG_1048576) > 0) {
                    return true;
                } else {
                    return false;
                }

            // Any type without a case throws instead of returning false.
            default:
                throw new UnsupportedOperationException("不能识别的型号");
        }
    }

    /**
     * Each constant is a single bit, and its name gives the decimal value; for example, 0x20000 is
     * 131072.
     */
    private class ModuleFlags {
        private static final int FLAG_131072 = 0x20000;
        private static final int FLAG_65536 = 0x10000;
        private static final int FLAG_32768 = 0x8000;
        private static final int FLAG_16384 = 0x4000;
        private static final int FLAG_8192 = 0x2000;
        private static final int FLAG_4096 = 0x1000;
        private static final int FLAG_2048 = 0x800;
        private static final int FLAG_1048576 = 0x100000;
        private static final int FLAG_64 = 0x40;
        private static final int FLAG_32 = 0x20;
        private static final int FLAG_16 = 0x10;
        private static final int FLAG_8 = 0x8;
        private static final int FLAG_4 = 0x4;
        @Deprecated
        private static final int FLAG_2 = 0x2;
        private static final int FLAG_1 = 0x1;
    }

    /**
     * 从外设目录中读取配置
     *
     * @return 配置实体对象, 没有配置时返回null
     */
    public static FunctionInfo readExternalConfig() {
        // Searches the root of external storage, not the device config directory.
        String path = Environment.getExternalStorageDirectory().getPath();
        // "\S{0,}" also allows zero extra characters, so the bare prefix matches too. That bare
        // prefix is the exact name writeConfig creates.
        String regex = CONFIG_PREFIX + "\\S{0,}";
        return readConfigFile(path, regex);
    }

    /**
     * 从机身存储器目录中读取配置
     *
     * @return 配置实体对象, 没有配置时返回null
     */
    public static FunctionInfo readConfig() {
        // Uses the same name rule as readExternalConfig. getConfigDirectory throws on unsupported
        // models, and that exception is not caught here.
        String path = getConfigDirectory();
        String regex = CONFIG_PREFIX + "\\S{0,}";
        return readConfigFile(path, regex);
    }

    /**
     * 将配置写入手机内存空间
     *
     * @return 写入是否成功
     */
    public static boolean writeConfig(FunctionInfo fList) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            // The file name is always the bare prefix. Opening with append set to false replaces
            // any earlier contents.
            File file = new File(getConfigDirectory() + "/" + CONFIG_PREFIX);

            out = new FileOutputStream(file, false);
            // The steps run JSON, then ConfigCodec.encode, then UTF-8 bytes. readConfigFile undoes
            // them with ConfigCodec.decode and then JSON parsing.
            out.write(ConfigCodec.encode(JsonUtils.toJson(fList)).getBytes(
                    "UTF-8"));

            // Set only after the write completes. Any exception, including one from
            // getConfigDirectory or the codec, is swallowed and leaves the result false.
            result = true;

        } catch (Exception e) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }

        // Permissions change only after a successful write, through a shell command on the same
        // path.
        if (result)
            ShellExecutor.execute("chmod 666 " + getConfigDirectory() + "/"
                    + CONFIG_PREFIX);

        return result;
    }

    /**
     * 检测机身存储上是否存在配置
     *
     * @return true:存在配置 ;false:不存在配置
     */
    public static boolean configExists() {
        File file = new File(getConfigDirectory() + "/" + CONFIG_PREFIX);
        // A directory with the config name counts as absent.
        return file.exists() && !file.isDirectory();
    }

    private static FunctionInfo readConfigFile(String path, String regex) {
        File fileDir = new File(path);
        // listFiles returns null when the path is not a readable directory; that case yields null.
        File[] fs = fileDir.listFiles(new ConfigFileFilter(regex));
        if (fs == null)
            return null;

        FileInputStream fis = null;
        try {
            // open the first matching file that is not a directory
            inFind:
            {
                // Takes the first matching regular file in listFiles order. That order is not
                // sorted, so when several files match, which one is read is not fixed.
                for (File file : fs) {
                    if (file.isDirectory())
                        continue;

                    fis = new FileInputStream(file);
                    break inFind;
                }
            }

            if (null == fis) {
                return null;
            }

            // read data
            byte[] buf = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int readSize;
            // Reads the whole file in 1024-byte chunks. Each chunk becomes a String in the
            // platform default charset.
            while (-1 != (readSize = fis.read(buf))) {
                sb.append(new String(buf, 0, readSize));
            }

            // Closed here on success and again in finally. A second close of a FileInputStream has
            // no effect.
            fis.close();
            String temp = sb.toString();
            temp = ConfigCodec.decode(temp);
            Log.w("test", "读取的配置数据-->"+temp);
            FunctionInfo functionInfo = JsonUtils.fromJson(temp,
                    FunctionInfo.class);
            return functionInfo;
        } catch (Exception e) {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
            return null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public static boolean deleteConfig() {
        // Returns false when the file does not exist or cannot be deleted.
        File file = new File(getConfigDirectory() + "/" + CONFIG_PREFIX);
        return file.delete();
    }

    private static class ConfigFileFilter implements FilenameFilter {
        private Pattern pattern;

        ConfigFileFilter(String regex) {
            pattern = Pattern.compile(regex);
        }

        @Override
        public boolean accept(File dir, String filename) {
            // matches() requires the whole file name to fit the pattern, not just a substring.
            return pattern.matcher(filename).matches();
        }
    }

    private static String getConfigDirectory() {
        // Only the three ST327 variants have a config location; its path comes from
        // DeviceRoot.path applied to "/data2".
        DeviceController.ModelType product = DeviceController.getInstance().getModelType();
        switch (product) {
            case ST327:
            case ST327V2:
            case ST327A:
                return com.ralvivan.stub.DeviceRoot.path("/data2");

            default:
                throw new UnsupportedOperationException(product.name() + "不支持");
        }
    }

    /**
     * Used both as the written file name and as the literal start of the read pattern. It contains
     * no regex metacharacters, so it is concatenated into the pattern unescaped.
     */
    private static final String CONFIG_PREFIX = "senterauth_";
}
