/*
 * Base activity that gives its subclasses a shared MainViewModel, a money counter kept current by
 * broadcast, and scale animations for showing and hiding views. initDiamonds fills the counter
 * from viewModel.getMoney() and registers a receiver for the "update.money" action, which
 * MainViewModel sends after each balance change. onDestroy unregisters that receiver. showView and
 * hideView run 200 ms scale animations about the view's center.
 */
package com.alvara

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

open class BaseActivity : AppCompatActivity() {
    /**
     * Built on first access through BaseViewModelFactory with the application context, so the view
     * model holds no reference to this activity.
     */
    val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory { MainViewModel(applicationContext) }).get(MainViewModel::class.java)
    }
     var receiver : BroadcastReceiver?=null
    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    fun initDiamonds(view : LinearLayout){
        // The layout's first child must be a TextView, or this cast throws ClassCastException.
        val money = view.getChildAt(0) as TextView
        money.text = viewModel.getMoney().toString()
        view.setOnClickListener {
            // The counter opens AdsActivity from every screen except AdsActivity itself, so no
            // second copy is started on top of it.
            if(this !is AdsActivity)
            startActivity(Intent(this,AdsActivity::class.java))
        }

        // Re-reads the balance on each "update.money" broadcast rather than trusting the intent,
        // which carries no amount.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                money.text = viewModel.getMoney().toString()
            }
        }
        registerReceiver(receiver, IntentFilter("update.money"))
    }

    override fun onDestroy() {
        // Only unregister if initDiamonds ran; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if(receiver != null)
        unregisterReceiver(receiver)
        super.onDestroy()
    }
    fun showView(view : View){
        view.visibility = View.VISIBLE
        // Grows from zero to full size in both axes, pivoting on the view's own center (0.5 of its
        // width and height).
        var animation = ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                                // Clearing the animation drops the fill-after transform, so the
                                // view stays at its normal size with no leftover scale.
                                view.clearAnimation()
            }
            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        view.startAnimation(animation);
    }
    fun hideView(view : View){
        var animation = ScaleAnimation(1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Visibility becomes GONE only after the shrink ends, so the animation stays
                // visible while it plays.
                view.visibility = View.GONE
                view.clearAnimation()
            }
            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        view.startAnimation(animation);
    }
}
