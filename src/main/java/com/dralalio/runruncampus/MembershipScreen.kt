/*
 * Renders the membership tab as one scrolling list: a pass summary card, a monthly stats row, a
 * heading, one tappable card per entry in membershipPlans, and a footnote. Tapping a card stores
 * that plan in selectedPlan, which opens an info dialog drawn after the list. Closing the dialog
 * clears the state. The pass card and the stats show fixed values and take no inputs.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun MembershipScreen(padding: PaddingValues) {
    // Null means no dialog. Only a PlanCard tap sets it, and only the dialog's dismiss or its
    // button clears it.
    var selectedPlan by remember { mutableStateOf<MembershipPlan?>(null) }
    LazyColumn(
        modifier=Modifier.fillMaxSize().padding(padding),contentPadding=PaddingValues(16.dp),
        verticalArrangement=Arrangement.spacedBy(16.dp)
    ){
        item { Text("我的会员",style=MaterialTheme.typography.headlineSmall,fontWeight=FontWeight.Bold) }
        item { CurrentPass() }
        item { MonthStats() }
        item { Text("购买套餐",style=MaterialTheme.typography.titleMedium,fontWeight=FontWeight.Bold) }
        // Each plan gets its own lazy item, and each click lambda captures that iteration's plan,
        // so a card always selects its own entry.
        for(plan in membershipPlans) item { PlanCard(plan){selectedPlan=plan} }
        item { Text("原型支持套餐购买弹窗；支付与主动扣费将在服务端对接后开放。",
            color=Color.Gray,style=MaterialTheme.typography.bodySmall
        ) }
    }
    // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null. A `by`
    // delegated var cannot be smart-cast.
    val plan=selectedPlan
    // Both the dismiss path and the confirm button only reset the state to null. No purchase or
    // other action runs.
    if(plan!=null) AlertDialog(
        onDismissRequest={selectedPlan=null},
        confirmButton={TextButton({selectedPlan=null}){Text("知道了")}},
        title={Text("开通 ${plan.title}")},
        text={Text("${plan.trips} 次代取，¥${plan.price}。这是原型演示，尚未接入支付。")}
    )
}

/**
 * All figures here are literals: zero remaining, no expiry date, and an empty bar.
 */
@Composable private fun CurrentPass(){ Card(shape=RoundedCornerShape(26.dp),colors=CardDefaults.cardColors(containerColor=CampusInk)){
 Column(Modifier.background(Brush.linearGradient(listOf(CampusInk,CampusGreen))).padding(20.dp)){
  Row(verticalAlignment=Alignment.CenterVertically){Icon(Icons.Filled.Star,null,tint=CampusLime);Spacer(Modifier.width(8.dp));
   // The weighted Spacer takes up the leftover row width, which pushes the Badge to the right
   // edge.
   Text("校园跑腿 Pass",color=Color.White,style=MaterialTheme.typography.titleMedium,fontWeight=FontWeight.Bold);Spacer(Modifier.weight(1f));Badge{Text("待激活")}}
  Spacer(Modifier.height(22.dp)); Text("剩余 0 次",color=Color.White,style=MaterialTheme.typography.headlineLarge,fontWeight=FontWeight.Bold)
  Text("到期 —",color=Color.White.copy(.72f),style=MaterialTheme.typography.bodySmall)
  // The progress lambda always returns 0f, so the bar always draws as an empty track.
  Spacer(Modifier.height(18.dp)); LinearProgressIndicator({0f},Modifier.fillMaxWidth(),color=CampusLime,trackColor=Color.White.copy(.25f))
 }
}}

/**
 * The highlight depends on an exact string match against the title. A plan whose title differs in
 * any character gets the white container instead.
 */
@Composable private fun PlanCard(plan:MembershipPlan,onClick:()->Unit){ Card(Modifier.fillMaxWidth().clickable(onClick=onClick),colors=CardDefaults.cardColors(containerColor=if(plan.title=="学生月卡") CampusLime.copy(.38f)else Color.White)){
 // Modifier order matters here: a 42dp box, then the circular accent fill, then 10dp of inner
 // padding. That leaves the glyph 42 − 2×10 = 22dp inside the circle.
 Row(Modifier.padding(15.dp),verticalAlignment=Alignment.CenterVertically){Icon(Icons.Filled.ConfirmationNumber,null,modifier=Modifier.size(42.dp).background(plan.accent,CircleShape).padding(10.dp),tint=CampusInk)
  // weight(1f) gives the text column all the space not taken by the icon and the price, so the
  // price stays right-aligned.
  Spacer(Modifier.width(13.dp)); Column(Modifier.weight(1f),verticalArrangement=Arrangement.spacedBy(3.dp)){
   Text(plan.title,style=MaterialTheme.typography.titleSmall); Text("${plan.trips} 次 · ${plan.note}",color=Color.Gray,style=MaterialTheme.typography.bodySmall)
  }
  Text("¥${plan.price}",style=MaterialTheme.typography.titleLarge)
}}}

@Composable private fun MonthStats(){ Card(colors=CardDefaults.cardColors(containerColor=Color.White)){ Row(Modifier.fillMaxWidth().padding(18.dp),horizontalArrangement=Arrangement.SpaceAround){
 // The three stats are fixed literals, spaced evenly across the row by SpaceAround.
 Stat("$0","节省金额");Stat("0","本月使用");Stat("0","累计订单")
}}}
/**
 * Shows a value over its grey label, both centred horizontally.
 */
@Composable private fun Stat(value:String,label:String){ Column(horizontalAlignment=Alignment.CenterHorizontally){Text(value,style=MaterialTheme.typography.titleMedium);Text(label,color=Color.Gray,style=MaterialTheme.typography.bodySmall)}}
