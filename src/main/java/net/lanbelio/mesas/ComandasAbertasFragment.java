/*
 * Shows the open tables in a list, reloads them from the server on every resume, and then keeps
 * the list current with a background thread that asks the server every ten seconds for the events
 * since the last query. The `mesas` list is shared by all of these paths: the adapter wraps it,
 * and full reads, event polls and the open-table dialog change it directly before notifying the
 * adapter. `ultimaConsulta` links the full read to the polls: the read sets it, each poll advances
 * it, and `onStop` clears it along with cancelling the thread. Tapping a row or picking the
 * context menu's first item opens the consumption screen, and deletion goes through a permission
 * check and then a server call. `onCreateView` must run before `fetchMesas`, since the fetch hides
 * `noResults` and the spinner.
 */
package net.lanbelio.mesas;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import net.lanbelio.mesas.adapter.MesaAdapter;
import net.lanbelio.mesas.dialogs.AbrirMesaDialogFragment;
import net.lanbelio.mesas.models.Evento;
import net.lanbelio.mesas.models.ExcluirMesaRequest;
import net.lanbelio.mesas.models.LerEventosRequest;
import net.lanbelio.mesas.models.LerEventosResponse;
import net.lanbelio.mesas.models.LerMesasAbertasResponse;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.models.Permissao;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComandasAbertasFragment extends Fragment {

    ListView lstMesas;
    View noResults;
    ProgressBar progressBar;
    /**
     * Created with the fragment rather than with the view, so the adapter built in `onCreateView`
     * wraps this same list; code changes the list in place and then calls `notifyDataSetChanged`.
     */
    ArrayList<Mesa> mesas = new ArrayList<>();
    MesaAdapter lstMesasAdapter;
    /**
     * Server timestamp of the last full read or poll, sent with each poll so only later events
     * come back; it is null between `onStop` and the next successful full read.
     */
    Date ultimaConsulta;
    /**
     * The current polling thread; `fetchMesas` cancels any previous one before starting a new one,
     * so only the latest keeps polling.
     */
    AtualizarThread atualizarThread;

    private boolean isFetching = false;

    /**
     * Swaps the list and the spinner; the null check covers calls made before the view exists, and
     * `noResults` is left to the adapter observer.
     */
    private void setIsFetching(boolean value) {
        this.isFetching = value;

        if (this.lstMesas != null) {
            if (isFetching) {
                this.lstMesas.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.lstMesas.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static ComandasAbertasFragment newInstance() {
        return new ComandasAbertasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comandas_abertas, container, false);

        this.lstMesas = v.findViewById(R.id.lstMesas);
        // The adapter holds `mesas` itself, so direct changes to the list show after a notify.
        this.lstMesasAdapter = new MesaAdapter(getActivity(), R.layout.mesa_list_row, this.mesas);
        this.lstMesas.setAdapter(this.lstMesasAdapter);
        this.noResults = v.findViewById(R.id.noResults);
        this.progressBar = v.findViewById(R.id.progressBar);

        ExtendedFloatingActionButton btnAbrirMesa = v.findViewById(R.id.btnAbrirMesa);

        btnAbrirMesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MesasApplication.getInstance().getVendedor() != null) {
                    AbrirMesaDialogFragment dialog = new AbrirMesaDialogFragment();
                    dialog.setMesaAbertaListener(new AbrirMesaDialogFragment.OnMesaAbertaListener() {
                        @Override
                        public void onMesaAberta(Mesa mesa) {
                            // The new table is shown at once instead of waiting for the next poll;
                            // when its opening event arrives later, the duplicate check in
                            // `atualizar` skips it.
                            mesas.add(mesa);
                            lstMesasAdapter.notifyDataSetChanged();
                            // A list that was left, as on rotation, cannot open another screen.
                            if (getActivity() != null) {
                                visualizarConsumo(mesa);
                            }
                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), "abrir");
                } else {
                    Toast.makeText(getContext(), "Vendedor não informado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        this.lstMesas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MesasApplication.getInstance().getVendedor() != null) {
                    // The position is resolved through the adapter, so while a search filter is on
                    // it picks the filtered row the user actually tapped.
                    Mesa m = lstMesasAdapter.getItem(position);

                    visualizarConsumo(m);
                } else {
                    Toast.makeText(getContext(), "Vendedor não informado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Long-pressing a row now calls `onCreateContextMenu`, and the choice arrives in
        // `onContextItemSelected`.
        this.registerForContextMenu(this.lstMesas);

        // Runs on every change the adapter reports, so the empty-state view follows the list after
        // loads, polls, additions and removals.
        this.lstMesasAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (lstMesasAdapter.getCount() == 0) {
                    noResults.setVisibility(View.VISIBLE);
                } else {
                    noResults.setVisibility(View.GONE);
                }
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Comandas");
        // Needed for `onCreateOptionsMenu` to be called, which is where the search box is set up.
        this.setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("Mesas", "Iniciando leitura de mesas e atualização de eventos.");

        // Runs on every resume, so returning from the consumption screen reloads the whole list
        // and restarts polling.
        this.fetchMesas();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.atualizarThread != null) {
            Log.i("Mesas", "Parando atualização de eventos.");
            // Only sets a flag; a sleeping thread ends once its current ten-second sleep runs out,
            // and it makes no further request because the flag is checked again after the sleep.
            this.atualizarThread.cancel();
        }

        // Cleared so the next poll can only start after a fresh full read sets a new timestamp.
        this.ultimaConsulta = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Caps the search box at the width of the header container so it does not grow past it.
        int measuredWidth = getActivity().findViewById(R.id.header_container).getMeasuredWidth();
        searchView.setMaxWidth(measuredWidth);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false keeps the view's default handling.
                lstMesasAdapter.getFilter().filter(newText);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Ações");
        // The item ids 0 and 1 are what `onContextItemSelected` branches on, so both places must
        // change together.
        menu.add(0, 0, 0, "Visualizar consumo");
        menu.add(0, 1, 1, "Excluir");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // `position` is the long-pressed row, counted among the rows the adapter currently shows.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 0) {
            if (MesasApplication.getInstance().getVendedor() != null) {
                Mesa m = this.lstMesasAdapter.getItem(info.position);
                this.visualizarConsumo(m);
            } else {
                Toast.makeText(getContext(), "Vendedor não informado.", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == 1) {
            // The deletion only runs inside the permission callback, and the request carries the
            // code of the `Vendedor` passed to `run`.
            MesasApplication.getInstance().executeWithPermission(Permissao.EXCLUIR_MESA, getActivity(),
                    new PermissionRunnable() {
                        @Override
                        public void run(Vendedor vendedor) {
                            MesasServices mesasServices = ServicesClient.create(MesasServices.class);
                            ExcluirMesaRequest excluirMesaRequest = new ExcluirMesaRequest();
                            // The row's table, taken from the adapter, which shows the filtered
                            // rows while a search is on; it is removed once the server confirms.
                            final Mesa mesa = lstMesasAdapter.getItem(info.position);
                            excluirMesaRequest.setCodigo(mesa.getCodigo());
                            excluirMesaRequest.setVendedor(vendedor.getCodigo());

                            mesasServices.excluirMesa(excluirMesaRequest, new Callback<Response>() {
                                @Override
                                public void success(Response result, Response response) {
                                    lstMesasAdapter.remove(mesa);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    String message = "Não foi possível comunicar-se com o servidor.";

                                    // Only a 400 response is read as a `ServiceException` body and
                                    // its message shown; every other failure gets the generic
                                    // message.
                                    if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                                        ServiceException ex = (ServiceException) error.getBodyAs(ServiceException.class);
                                        message = ex.getMessage();
                                    }

                                    // A screen that was left has no activity to show the error in.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
        }

        // Every context item is reported as handled, including ids other than 0 and 1.
        return true;
    }

    private void fetchMesas() {
        this.setIsFetching(true);
        // The empty-state view is hidden during loading and shown again by the observer after the
        // result is notified.
        this.noResults.setVisibility(View.GONE);

        MesasServices mesasServices = ServicesClient.create(MesasServices.class);

        mesasServices.lerMesasAbertas(new Callback<LerMesasAbertasResponse>() {
            @Override
            public void success(LerMesasAbertasResponse lerMesasResponse, Response response) {
                setIsFetching(false);
                // Stored before polling starts, so the first poll asks only for events after this
                // full read.
                ultimaConsulta = lerMesasResponse.getDataConsulta();
                // The list is replaced rather than merged, which drops any table added locally
                // since the last read.
                mesas.clear();
                if (lerMesasResponse.getMesas().size() > 0) {
                    mesas.addAll(lerMesasResponse.getMesas());
                }
                lstMesasAdapter.notifyDataSetChanged();

                // The thread is started only after a successful full read. A failed read leaves
                // polling off until the next onResume. A resume without a stop still has the
                // previous thread, which is cancelled first.
                if (atualizarThread != null) {
                    atualizarThread.cancel();
                }
                atualizarThread = new AtualizarThread();
                atualizarThread.start();

                Log.i("Mesas", "As mesas foram lidas.");
            }

            @Override
            public void failure(RetrofitError error) {
                setIsFetching(false);

                String message = "Não foi possível comunicar-se com o servidor.";

                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException ex = (ServiceException) error.getBodyAs(ServiceException.class);
                    message = ex.getMessage();
                }

                // A screen that was left has no activity to show the error in.
                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Ocorreu um erro");
                builder.setMessage(message);
                builder.setNeutralButton("Ok", null);
                AlertDialog dialog = builder.create();
                dialog.show();

                // A failed read starts no thread, so the list stays unchanged until the next
                // resume.
                Log.e("Mesas", "Ocorreu um erro ao ler as mesas.", error);
            }
        });
    }

    /**
     * The table's fields go to the consumption screen under these extra names, which the receiving
     * screen must read under the same keys.
     */
    private void visualizarConsumo(Mesa mesa) {
        Intent intent = new Intent(getActivity(), ConsumoActivity.class);
        intent.putExtra("MesaCodigo", mesa.getCodigo());
        intent.putExtra("MesaNumero", mesa.getNumero());
        intent.putExtra("MesaNome", mesa.getNome());
        intent.putExtra("MesaPessoas", mesa.getPessoas());
        intent.putExtra("MesaObservacoes", mesa.getObservacoes());

        startActivity(intent);
    }

    /**
     * Called from `AtualizarThread` every ten seconds; it only sends the request, and the list
     * changes happen in the callback.
     */
    private void atualizar() {

        MesasServices mesasServices = ServicesClient.create(MesasServices.class);
        LerEventosRequest request = new LerEventosRequest();
        request.setUltimaConsulta(this.ultimaConsulta);

        mesasServices.lerEventos(request, new Callback<LerEventosResponse>() {
            @Override
            public void success(LerEventosResponse lerEventosResponse, Response response) {
                // A response that arrives after the fragment has been detached is dropped.
                if (isDetached()) {
                    return;
                }

                // Advanced before the events are applied, so the next poll returns only newer
                // events even if this batch has none.
                ultimaConsulta = lerEventosResponse.getDataConsulta();

                for (Evento e : lerEventosResponse.getEventos()) {
                    // Opening and reopening add the table to the list; closing, deleting and
                    // grouping remove it.
                    if (e.getTipo() == Evento.TIPO_ABERTURA
                            || e.getTipo() == Evento.TIPO_REABERTURA) {

                        // Prevents duplicates: a table already in the list, for example one opened
                        // through the dialog in this session, is not added a second time.
                        boolean mesaEncontrada = false;

                        for (Mesa mesa : mesas) {
                            if (mesa.getCodigo() == e.getMesa().getCodigo()) {
                                mesaEncontrada = true;
                                break;
                            }
                        }

                        if (!mesaEncontrada) {
                            mesas.add(e.getMesa());
                        }
                    } else if (e.getTipo() == Evento.TIPO_FECHAMENTO
                            || e.getTipo() == Evento.TIPO_EXCLUSAO
                            || e.getTipo() == Evento.TIPO_AGRUPAMENTO) {

                        for (Mesa mesa : mesas) {
                            if (mesa.getCodigo() == e.getMesa().getCodigo()) {
                                // Breaking right after the removal matters, because continuing the
                                // for-each over a list that was just changed would throw
                                // `ConcurrentModificationException`; only the first table with
                                // that code is removed.
                                mesas.remove(mesa);
                                break;
                            }
                        }
                    }
                }

                // One notify after the whole batch, whatever the number of events; event types
                // outside the five handled here change nothing.
                lstMesasAdapter.notifyDataSetChanged();

                Log.i("Mesas", "Os eventos foram lidos.");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("Mesas", "Não foi possível ler os eventos.");
            }
        });
    }

    /**
     * Polling loop that runs until `cancel` is called, triggering one `atualizar` call per cycle.
     */
    class AtualizarThread extends Thread {
        /**
         * `volatile` so that a `cancel` called on the main thread is seen by the loop running on
         * this thread.
         */
        private volatile boolean cancelled;
        private int id;

        public AtualizarThread() {
            this.cancelled = false;
            // A random number used only to tell threads apart in the log.
            this.id = new Random().nextInt();
        }

        @Override
        public void run() {
            while (!this.cancelled) {
                try {
                    // The sleep comes before each poll, so the first poll happens ten seconds
                    // after the full read.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop goes on; stopping relies on the
                    // flag, not on interruption.
                    e.printStackTrace();
                }

                // Checked again after the sleep, so a cancel that arrives during the sleep
                // prevents one more request.
                if (!this.cancelled)
                {
                    Log.i("Mesas", "[" + this.id + "] Lendo eventos.");
                    atualizar();
                }
            }

            Log.i("Mesas", "[" + this.id + "] A atualização de eventos foi cancelada.");
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

}
