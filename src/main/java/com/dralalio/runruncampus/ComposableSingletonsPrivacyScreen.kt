/*
 * Keeps the privacy screen's static text pieces as shared composable lambdas, each created once
 * when the object is first accessed. They come in three shapes: RowScope bodies for button-style
 * content, LazyItemScope bodies for list entries, and Function2 bodies that take no receiver, only
 * the composer and change flags.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsPrivacyScreenKt {
  /**
   * The RowScope receiver matches the content lambda shape that Material3 buttons take. The text
   * means "decline for now and exit".
   */
  internal val declineAndExitButtonText: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1348388711, false) @Composable {
      _: RowScope ->
    Text("暂不同意并退出")
  } as Function3<RowScope, Composer, Int, Unit>

  internal val backButtonText: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1697219655, false) @Composable { _: RowScope ->
    Text("返回")
  } as Function3<RowScope, Composer, Int, Unit>

  internal val withdrawAndDeleteTitle: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(853609462, false) @Composable { _: LazyItemScope ->
    Text("撤回同意与账号注销", style = MaterialTheme.typography.titleLarge)
  } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val withdrawConsentNoteText: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(2138671991, false) @Composable { _: LazyItemScope ->
    Text("撤回同意后会退出全部设备，但不会删除账号和业务资料；再次同意后可以继续登录。")
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The theme's error color marks this as the irreversible path: all devices are signed out,
   * addresses and rider verification material are deleted, and the account is anonymized.
   */
  internal val deletionWarningText: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(413829753, false) @Composable { _: LazyItemScope ->
    Text("注销后将退出全部设备、删除地址和骑手认证材料，并匿名化账号。历史交易记录可能依法继续保存。原手机号可以重新注册，但原账号无法恢复。", color =
        MaterialTheme.colorScheme.error)
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * As a Function2 with no scope receiver, it is invoked with only the composer and change flags.
   * It fits slots that supply no layout scope.
   */
  internal val currentPasswordLabel: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1047217132, false) @Composable {
    Text("当前密码")
  } as Function2<Composer, Int, Unit>

  internal val deleteConfirmationLabel: Function2<Composer, Int, Unit> =
      composableLambdaInstance(237845397, false) @Composable {
    Text("输入“注销账号”确认")
  } as Function2<Composer, Int, Unit>
}
