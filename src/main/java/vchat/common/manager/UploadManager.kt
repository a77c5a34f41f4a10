/*
 * Sends a file or a byte array to the server in parts of 256 KiB, each Base64-encoded in its own
 * request, and returns the url given in the reply to the last part. The upload_id from each reply
 * goes with the next part so the server can join them, and progress is reported after every part.
 */
package vchat.common.manager

import android.util.Base64
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Uploads files to the server in parts and answers their urls. Runs on the calling thread.
 */
object UploadManager {
    private const val PART_SIZE = 256 * 1024

    class UploadResponse : BaseResponse() {
        @SerializedName("upload_id")
        var uploadId: String? = null
        var url: String? = null
    }

    @JvmStatic
    fun uploadFile(file: File): String? = uploadFile(file, null)

    /** progress gets the percentage sent after each part. */
    @JvmStatic
    fun uploadFile(file: File, progress: ((Int) -> Unit)?): String? {
        return FileInputStream(file).use { upload(it, file.length(), file.name, progress) }
    }

    @JvmStatic
    fun uploadBytes(bytes: ByteArray, fileName: String): String? {
        return upload(ByteArrayInputStream(bytes), bytes.size.toLong(), fileName, null)
    }

    private fun upload(input: InputStream, size: Long, fileName: String, progress: ((Int) -> Unit)?): String? {
        // Each character that is not a letter, digit, underscore, dot or hyphen becomes "_", so
        // "my photo.jpg" is sent as "my_photo.jpg".
        val name = fileName.replace(Regex("[^\\w.-]"), "_")
        val buffer = ByteArray(PART_SIZE)
        var uploadId: String? = null
        var sent = 0L
        while (true) {
            val n = input.readNBytes(buffer, 0, PART_SIZE)
            sent += n
            // A part is last once the declared size is reached or a read comes back short. For
            // example, 600 KiB goes as 256, 256 and 88 KiB, and exactly 512 KiB stops after two
            // parts with no empty third one. An empty input sends a single empty part marked done.
            val done = sent >= size || n < PART_SIZE
            val builder = RestClient.builder()
                .url("/xchat/user/userApi/UploadFile")
                .params("name", name)
                .params("data", Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP))
                .params("done", if (done) 1 else 0)
            if (uploadId != null) {
                builder.params("upload_id", uploadId)
            }
            val response = builder.build(UploadResponse::class.java).execute()
            uploadId = response.uploadId
            // Progress is measured against the declared size, so after the first part of 600 KiB
            // it is 256*100/600 = 42. An empty input reports 100.
            progress?.invoke(if (size > 0) (sent * 100 / size).toInt() else 100)
            if (done) {
                return response.url
            }
        }
    }
}
