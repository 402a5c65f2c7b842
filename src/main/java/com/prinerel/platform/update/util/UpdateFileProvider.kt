package com.prinerel.platform.update.util

import androidx.core.content.FileProvider

/**
 * 文件提供者
 * FileProvider为应用建立了授权框架,使其共享相应的文件。它提供了根据本地文件构造的内容Uri,并被授权使用。
 * FileProvider通常getUriForFile()是用来获取新的具有Uri，该方法把一个 File 转换成一个 content 的URI。
 */
class UpdateFileProvider : FileProvider() {
}
