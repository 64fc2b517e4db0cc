/*
 * Lets the user set the quantity, notes and adicionais of a product, and turns them into a new
 * Consumo when Confirmar passes validation. The product, and when editing the existing consumo and
 * its position, arrive through the arguments bundle. Adicionais, when the product has them, are
 * fetched and shown as a checkable list whose checks update the price label. A host implementing
 * OnAlterouConsumoListener receives the Consumo and the dialog closes. Otherwise it becomes the
 * activity result and the activity finishes. Each path gets a Vendedor from a permission check,
 * except when editing an item still new.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanbelio.mesas.MesasApplication;
import net.lanbelio.mesas.PermissionRunnable;
import net.lanbelio.mesas.R;
import net.lanbelio.mesas.adapter.AdicionalAdapter;
import net.lanbelio.mesas.models.Adicional;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.Permissao;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdicionarProdutoDialogFragment extends DialogFragment {
    /**
     * Result code set on the host activity when the consumo is returned as an activity result.
     */
    public static final int RESULT_OK = 1;

    /**
     * Holds the host activity when it implements the interface, and is null otherwise. On confirm,
     * that null selects the activity-result path.
     */
    private OnAlterouConsumoListener mListener;

    private Produto produto;
    /**
     * Set only when opened through the three-argument newInstance; null for a new item.
     */
    private Consumo consumo;
    /**
     * Position of the edited item, handed back unchanged to onAlterouConsumo. It stays 0 when not
     * given.
     */
    private int position;

    TextView txtProduto;

    EditText txtQuantidade;

    TextView txtPreco;

    Button btnAumentarQuantidade;

    Button btnDiminuirQuantidade;

    EditText txtObservacoes;

    RecyclerView lstAdicionais;
    private boolean isFetching = false;

    /**
     * Hides the list while a request runs and shows it again afterwards. This dialog has no
     * progress bar.
     */
    private void setIsFetching(boolean isFetching) {
        this.isFetching = isFetching;

        if (lstAdicionais != null) {
            if (isFetching) {
                lstAdicionais.setVisibility(View.GONE);
            } else {
                lstAdicionais.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null until the adicionais arrive, and it stays null for products without adicionais. Confirm
     * and validation then use the plain product price.
     */
    AdicionalAdapter adicionalAdapter;

    public static AdicionarProdutoDialogFragment newInstance(Produto produto) {
        AdicionarProdutoDialogFragment fragment = new AdicionarProdutoDialogFragment();
        Bundle args = new Bundle();
        // Parceler wraps the model so it can be stored in the Bundle and restored after
        // recreation.
        args.putParcelable("produto", Parcels.wrap(produto));
        fragment.setArguments(args);
        return fragment;
    }

    public static AdicionarProdutoDialogFragment newInstance(Produto produto, Consumo consumo, int position) {
        AdicionarProdutoDialogFragment fragment = new AdicionarProdutoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("produto", Parcels.wrap(produto));
        args.putParcelable("consumo", Parcels.wrap(consumo));
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity, not the context argument, is cast. A host that does not implement the
            // listener leaves mListener null, and the ClassCastException is dropped.
            mListener = (OnAlterouConsumoListener) getActivity();
        } catch (ClassCastException e) {
            // silencia a exceção
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Pegar referência para a View customizada
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_adicionar_produto, null);

        if (getArguments() != null) {
            // Each key is checked before reading, so the single-argument factory leaves consumo
            // null and position 0.
            if (getArguments().get("produto") != null) {
                produto = Parcels.unwrap(getArguments().getParcelable("produto"));
            }

            if (getArguments().get("consumo") != null) {
                consumo = Parcels.unwrap(getArguments().getParcelable("consumo"));
            }

            if (getArguments().get("position") != null) {
                position = getArguments().getInt("position");
            }
        }

        txtProduto = customView.findViewById(R.id.txtProduto);
        txtQuantidade = customView.findViewById(R.id.txtQuantidade);
        txtPreco = customView.findViewById(R.id.txtPreco);
        btnAumentarQuantidade = customView.findViewById(R.id.btnAumentarQuantidade);
        btnDiminuirQuantidade = customView.findViewById(R.id.btnDiminuirQuantidade);
        txtObservacoes = customView.findViewById(R.id.txtObservacoes);
        lstAdicionais = customView.findViewById(R.id.lstAdicionais);

        // produto must be present here. The price shows with two decimals in the default locale,
        // e.g. preco 12.5 and unidade UN give "R$ 12,50 x UN" under a comma-decimal locale.
        txtProduto.setText(produto.getDescricao());
        txtPreco.setText(Html.fromHtml(
                "<b>R$ " + String.format("%.2f", produto.getPreco()) + "</b> x " + produto.getUnidade()
        ));

        if (consumo == null) {
            // Formatted in the default locale, so the text may hold a comma, e.g. "1,000". Every
            // parse of this field turns a comma into a point first.
            txtQuantidade.setText(String.format("%.3f", 1.0f));
        } else {
            txtQuantidade.setText(String.format("%.3f", consumo.getQuantidade()));
            txtObservacoes.setText(consumo.getObservacoes());
        }

        // Selecting the whole value lets the first keystroke replace it.
        txtQuantidade.selectAll();

        builder.setView(customView)
                .setTitle("Informe a quantidade")
                .setPositiveButton("Confirmar", null)
                .setNegativeButton("Cancelar", null);
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Wired after show so the dialog stays open when validation fails, instead of
                // closing on any click.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (verificarErros()) {
                            final Consumo c = new Consumo();
                            c.setProduto(produto.getCodigo());
                            c.setDescricao(produto.getDescricao());
                            c.setUnidade(produto.getUnidade());
                            // precoBase keeps the product price without extras, while preco is
                            // raised below when adicionais are checked.
                            c.setPrecoBase(produto.getPreco());
                            c.setPreco(produto.getPreco());
                            // Parses the same way verificarErros just did, so "2,5" becomes 2.5
                            // here without failing.
                            c.setQuantidade(Float.parseFloat(txtQuantidade.getText().toString().replace(',', '.')));
                            // Notes are stored in upper case.
                            c.setObservacoes(txtObservacoes.getText().toString().toUpperCase());
                            c.setAgrupar(produto.isAgrupar());
                            c.setNovo(true);

                            // With no adapter the item has no adicionais and keeps the base price.
                            // Otherwise base 10.00 with checked extras of 2.00 and 1.50 gives
                            // preco 13.50, and the same checked items are added to the consumo's
                            // list.
                            if (adicionalAdapter != null) {
                                c.setPreco(calcularPreco(c.getPrecoBase(), adicionalAdapter.getCheckedItems()));

                                for (Adicional adicional : adicionalAdapter.getCheckedItems()) {
                                    c.getAdicionais().add(adicional);
                                }
                            }

                            // Without a listener the host gets the consumo as an activity result
                            // and finishes. The LANCAR_CONSUMO permission block supplies the
                            // Vendedor whose codigo and nome are stamped on it.
                            if (mListener == null) {
                                MesasApplication.getInstance().executeWithPermission(
                                        Permissao.LANCAR_CONSUMO,
                                        getActivity(),
                                        new PermissionRunnable() {
                                            @Override
                                            public void run(Vendedor vendedor) {
                                                c.setVendedor(vendedor.getCodigo());
                                                c.setVendedorNome(vendedor.getNome());
                                                Intent intent = new Intent();
                                                intent.putExtra("consumo", Parcels.wrap(c));
                                                getActivity().setResult(RESULT_OK, intent);
                                                getActivity().finish();
                                            }
                                        }
                                );
                            } else {
                                // This path reads consumo's item and isNovo, so it expects the
                                // three-argument factory. The new Consumo keeps the edited item's
                                // number and is handed back with the original position.
                                PermissionRunnable callback = new PermissionRunnable() {
                                    @Override
                                    public void run(Vendedor vendedor) {
                                        c.setItem(consumo.getItem());
                                        c.setVendedor(vendedor.getCodigo());
                                        c.setVendedorNome(vendedor.getNome());
                                        mListener.onAlterouConsumo(position, c);
                                        dismiss();
                                    }
                                };

                                // An item already saved needs ALTERAR_CONSUMO. One still marked
                                // new is changed at once under the Vendedor held by the
                                // application, with no permission step.
                                if (!consumo.isNovo()) {
                                    MesasApplication.getInstance().executeWithPermission(
                                            Permissao.ALTERAR_CONSUMO,
                                            getActivity(),
                                            callback
                                    );
                                } else {
                                    callback.run(MesasApplication.getInstance().getVendedor());
                                }
                            }
                        }
                    }
                });
            }
        });

        btnAumentarQuantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A comma is read as the decimal point, as on confirm, so "2,500" and
                    // "2.500" both become 3.5, written in the default locale. Text that cannot
                    // be parsed shows the exception message.
                    BigDecimal quantidade = BigDecimal.valueOf(
                            NumberFormat.getNumberInstance(Locale.US).parse(txtQuantidade.getText().toString().replace(',', '.')).floatValue()
                    );
                    txtQuantidade.setText(new DecimalFormat("0.000").format(quantidade.add(BigDecimal.valueOf(1))));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnDiminuirQuantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BigDecimal quantidade = BigDecimal.valueOf(
                            NumberFormat.getNumberInstance(Locale.US).parse(txtQuantidade.getText().toString().replace(',', '.')).floatValue()
                    );
                    // Steps down by one but never below 1. For example, 3.250 gives 2.250, and
                    // 1.500 gives 1.000 because 0.500 is raised to the floor of 1.
                    quantidade = quantidade.subtract(BigDecimal.valueOf(1)).max(BigDecimal.valueOf(1));
                    txtQuantidade.setText(new DecimalFormat("0.000").format(quantidade));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The adicionais list is requested only for products that have them; otherwise
        // adicionalAdapter stays null.
        if (produto.isTemAdicionais()) {
            fetchAdicionais();
        }

        // Create the AlertDialog object and return it
        return dialog;
    }

    /**
     * Returns true only when the quantity parses to a number above zero and the total price is not
     * zero. NaN, zero and negative quantities fail. A zero price, such as a free product with no
     * paid extras checked, shows a toast and returns false at once, before any quantity error is
     * reported.
     */
    private boolean verificarErros() {
        boolean error = false;

        try {
            float quantidade = Float.parseFloat(txtQuantidade.getText().toString().replace(',', '.'));
            if (!(quantidade > 0)) {
                txtQuantidade.setError("Quantidade inválida.");
                error = true;
            } else {
                txtQuantidade.setError(null);
            }
        } catch (Exception e) {
            txtQuantidade.setError("Quantidade inválida.");
            error = true;
        }

        try {
            float preco = produto.getPreco();

            if (adicionalAdapter != null) {
                preco = calcularPreco(preco, adicionalAdapter.getCheckedItems());
            }

            if (preco == 0) {
                Toast.makeText(getActivity(), "Preço inválido.", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return !error;
    }

    /**
     * Adds each checked adicional's price to the base, e.g. 10.00 + 2.00 + 1.50 = 13.50. It reads
     * the adapter's checked items, so adicionalAdapter must be set before it is called.
     */
    private float calcularPreco(float precoBase, List<Adicional> checkedItems) {
        float preco = precoBase;

        for (Adicional adicional : adicionalAdapter.getCheckedItems()) {
            preco = preco + adicional.getPreco();
        }

        return preco;
    }

    /**
     * Drops the product and quantity view references when the layout is destroyed.
     */
    @Override
    public void onDestroyView() {
        txtProduto = null;
        txtQuantidade = null;

        super.onDestroyView();
    }

    private void fetchAdicionais() {
        setIsFetching(true);

        MesasServices mesasServices = ServicesClient.create(MesasServices.class);
        // Requested by product code, and the list stays hidden until an answer arrives.
        mesasServices.lerAdicionais(produto.getCodigo(), new Callback<List<Adicional>>() {
            @Override
            public void success(final List<Adicional> adicionais, Response response) {
                setIsFetching(false);

                // When editing, passes a copy of the consumo's adicionais, so that only Confirmar
                // changes the item, and null for a new item.
                // The listener keeps the price label up to date as checks change.
                adicionalAdapter = new AdicionalAdapter(
                        getActivity(),
                        adicionais,
                        consumo != null ? new ArrayList<>(consumo.getAdicionais()) : null,
                        true,
                        new AdicionalAdapter.OnCheckedStateChangedListener() {
                            @Override
                            public void onCheckedStateChanged(List<Adicional> checkedItems) {
                                float preco = calcularPreco(produto.getPreco(), checkedItems);

                                txtPreco.setText(Html.fromHtml(
                                        "<b>R$ " + String.format("%.2f", preco) + "</b> x " + produto.getUnidade()
                                ));
                            }
                        }
                );

                lstAdicionais.setLayoutManager(new LinearLayoutManager(getContext()));
                lstAdicionais.setAdapter(adicionalAdapter);

                // Sets the label once after loading, so adicionais already checked for an edited
                // item count in the price from the start.
                float preco = calcularPreco(produto.getPreco(), adicionalAdapter.getCheckedItems());

                txtPreco.setText(Html.fromHtml(
                        "<b>R$ " + String.format("%.2f", preco) + "</b> x " + produto.getUnidade()
                ));
            }

            @Override
            public void failure(RetrofitError error) {
                setIsFetching(false);

                String errorMessage = "Não foi possível comunicar-se com o servidor.";

                // A 400 carries the server's message; any other failure keeps the generic text.
                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException serviceError = (ServiceException) error.getBodyAs(ServiceException.class);
                    errorMessage = serviceError.getMessage();
                }

                // A screen that was left has no activity to show the error in.
                if (getActivity() == null) {
                    return;
                }

                // The error shows in a separate dialog. This one stays open, and with
                // adicionalAdapter still null it confirms at the base price.
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
                dialog.setTitle("Ocorreu um erro");
                dialog.setMessage(errorMessage);
                dialog.setNeutralButton("Ok", null);
                dialog.create().show();
            }
        });
    }

    /**
     * Implemented by the host activity to receive the rebuilt item together with the position it
     * came from.
     */
    public interface OnAlterouConsumoListener {
        void onAlterouConsumo(int position, Consumo consumo);
    }
}
