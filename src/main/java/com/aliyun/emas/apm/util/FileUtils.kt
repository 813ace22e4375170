/*
 * Deletes a file, or a directory together with everything under it; a missing target is left
 * alone.
 */
package com.aliyun.emas.apm.util

import java.io.File

object FileUtils {
    fun delete(target: File){
        target.run {
            if(!exists()){
                return@run
            }
            if(isDirectory){
                // Bottom-up order removes children before their directory, so each directory is
                // empty when deleted.
                walk(FileWalkDirection.BOTTOM_UP).forEach {
                    it.delete()
                }
            }else{
                delete()
            }
        }
    }

}
