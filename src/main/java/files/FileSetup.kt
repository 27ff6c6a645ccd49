package files

import android.content.Context
import java.io.File

class FileSetup(val context: Context, val fileName: String) {
    companion object {
        /**
         * Leaves file readable and writable by the owner only; a folder also keeps the owner's
         * execute bit so it can be entered.
         */
        fun prepare(file: File) {
            file.setReadable(false, false)
            file.setWritable(false, false)
            file.setExecutable(false, false)
            file.setReadable(true, true)
            file.setWritable(true, true)
            if (file.isDirectory) file.setExecutable(true, true)
        }
    }
}
