/*
 * Serves two unrelated roles, chosen by the constructor used. Built with an executor, it is a
 * future resolver: attaching a completer schedules one task on that executor carrying the tracer,
 * name, function, live data and completer, then returns at once. Built with an API task, it is a
 * hash-completion callback: the received map goes to a helper call, and a new API task is started
 * with the task's config. Fields are typed Object because the two constructors fill them with
 * different kinds of values, and each method casts them back to its own constructor's types.
 */
package androidx.work;

import androidx.compose.foundation.text.z;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;

import com.payu.checkoutpro.models.h0;
import com.payu.india.Interfaces.HashCompletionListener;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.V2ApiHelper;
import com.payu.india.Tasks.ApiTask;
import com.payu.india.Tasks.V2ApiTask;

import java.util.HashMap;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WorkRunnerResolver implements CallbackToFutureAdapter.Resolver, HashCompletionListener {
    public final Object executor;
    public final Object listener;
    public final String name;
    public final Object liveData;
    public final Object data;

    public WorkRunnerResolver(V2ApiTask v2ApiTask, String str, V2ApiResponseListener v2ApiResponseListener, HashMap hashMap, String str2) {
        this.executor = v2ApiTask;
        this.name = str;
        // The cast throws ClassCastException unless the listener is an instance of h0.
        this.listener = (h0) v2ApiResponseListener;
        this.data = hashMap;
        this.liveData = str2;
    }

    @Override // com.payu.india.Interfaces.HashCompletionListener
    public void a(HashMap hashMap) {
        V2ApiTask v2ApiTask = (V2ApiTask) this.executor;
        V2ApiResponseListener v2ApiResponseListener = (V2ApiResponseListener) this.listener;
        HashMap hashMap2 = (HashMap) this.data;
        String str = (String) this.liveData;
        V2ApiHelper.d().f(v2ApiTask.a, hashMap);
        PayuConfig payuConfig = v2ApiTask.b;
        payuConfig.c(this.name);
        PayuConfig[] configs = new PayuConfig[1];
        configs[0] = payuConfig;
        // The new task gets the map stored at construction, not the map passed to this callback,
        // which only reaches the helper call above.
        new ApiTask(v2ApiResponseListener, hashMap2, str).b(configs);
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        ((Executor) this.executor).execute(new z((Tracer) this.listener, this.name, (Function0) this.data, (MutableLiveData) this.liveData, completer));
        return Unit.INSTANCE;
    }

    public WorkRunnerResolver(Executor executor, Tracer tracer, String name, Function0 function0, MutableLiveData mutableLiveData) {
        this.executor = executor;
        this.listener = tracer;
        this.name = name;
        this.data = function0;
        this.liveData = mutableLiveData;
    }
}
