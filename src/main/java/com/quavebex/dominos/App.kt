/*
 * Wires the app together with Koin and opens on the profile screen. appModule defines the session
 * preferences and a Retrofit Api whose client adds the stored token to every request. It also
 * defines one shared instance each of the basket, the menu controller and every repository, plus
 * the view models. App starts Koin before any screen runs, so later inject and viewModel lookups
 * resolve from this module. Each get() is filled by type from these same definitions, so the
 * preferences AuthRepo writes are the ones the interceptor reads.
 */
package com.quavebex.dominos

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import addcard.AddCardViewModel
import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepo
import com.quavebex.dominos.io.repositories.basket.BasketRepo
import com.quavebex.dominos.io.repositories.dsk.DskRepo
import com.quavebex.dominos.io.repositories.invoices.InvoicesRepo
import com.quavebex.dominos.io.repositories.jcc.JccRepo
import com.quavebex.dominos.io.repositories.libra.LibraRepo
import com.quavebex.dominos.io.repositories.main.AuthRepo
import com.quavebex.dominos.io.repositories.menu.MenuRepo
import com.quavebex.dominos.io.repositories.mypos.MyPosRepo
import com.quavebex.dominos.io.repositories.profile.card.EveryPayCardsRepo
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepo
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepo
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepo
import com.quavebex.dominos.io.repositories.sbis.SbisRepo
import com.quavebex.dominos.io.repositories.tracker.TrackerRepo
import com.quavebex.dominos.io.repositories.xmoney.XMoneyRepo
import com.quavebex.dominos.ui.main.checkout.CheckoutViewModel
import com.quavebex.dominos.ui.main.profile.base.ProfileFragment
import com.quavebex.dominos.ui.main.profile.base.ProfileViewModel
import com.quavebex.dominos.ui.main.profile.cards.ProfileCardsViewModel
import controllers.MenuController
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Every request carries the session token stored in the "session" preferences. */
val appModule = module {
    // MODE_PRIVATE keeps the file to this app; it holds the "token" key the interceptor reads and
    // the "refresh" key AuthRepo reads.
    single { androidContext().getSharedPreferences("session", Context.MODE_PRIVATE) }
    single {
        val session: SharedPreferences = get()
        // The token is read on each request, not once, so a token saved after renewal goes out
        // from the next request on; without one the header is an empty string.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", session.getString("token", null) ?: "").build())
        }.build()
        // Endpoint paths in Api resolve against the base_url string resource, and bodies are
        // converted with Gson.
        Retrofit.Builder().baseUrl(androidContext().getString(R.string.base_url)).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)
    }
    // single makes one instance for the whole app, so every injection of Basket sees the same
    // items.
    single { Basket() }
    single { MenuController() }
    single { AddCardViewModel() }
    single { BasketRepo(get()) }
    single { AuthRepo(get(), get()) }
    single { ProfileDetailRepo(get()) }
    single { CouponRepo(get()) }
    single { AdyenCardsRepo() }
    single { EveryPayCardsRepo(get()) }
    single { SbisRepo() }
    single { InvoicesRepo(get()) }
    single { ProfileConsentRepo(get()) }
    single { LibraRepo() }
    single { JccRepo() }
    single { MyPosRepo() }
    single { DskRepo() }
    single { XMoneyRepo(get()) }
    single { MenuRepo(get()) }
    single { TrackerRepo() }
    // The checkout view model gets the application context and sixteen dependencies, each resolved
    // by its parameter type.
    viewModel {
        CheckoutViewModel(
            androidContext(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    viewModel { ProfileViewModel() }
    viewModel { ProfileCardsViewModel(androidContext(), get()) }
}

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any activity or fragment injects, since every lookup resolves from this
        // module.
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}

/** Shows the profile screen, with this activity's extras (navigate_tab) as its arguments. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and replacing it would discard the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ProfileFragment().apply { arguments = intent.extras }).commit()
        }
    }
}
