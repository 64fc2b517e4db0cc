/*
 * Tests the quantity and price rules of AdicionarProdutoDialogFragment, shown over a
 * ProdutosActivity with seller 1 set. Quantities are typed into the dialog's field and submitted
 * either with the dialog's positive button or with the plus and minus buttons. On success the
 * dialog sets the activity's result with the chosen Consumo wrapped through Parceler. The add-on
 * test relies on the add-ons the server returns for code 101.
 */
package net.lanbelio.mesas.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.lanbelio.mesas.MesasApplication;
import net.lanbelio.mesas.MesasTestBase;
import net.lanbelio.mesas.ProdutosActivity;
import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.Produto;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.shadows.ShadowToast;

public class AdicionarProdutoTest extends MesasTestBase {

    /**
     * Set by mostrar, so each test can read the activity's result and finishing state after the
     * dialog acts.
     */
    private ProdutosActivity produtos;

    private AlertDialog mostrar(String codigo, float preco, boolean temAdicionais) {
        MesasApplication.getInstance().setVendedor(vendedor(1));
        produtos = abrir(ProdutosActivity.class);
        Produto produto = new Produto();
        produto.setCodigo(codigo);
        produto.setDescricao("Produto " + codigo);
        produto.setPreco(preco);
        produto.setUnidade("UN");
        produto.setTemAdicionais(temAdicionais);
        AdicionarProdutoDialogFragment fragment = AdicionarProdutoDialogFragment.newInstance(produto);
        fragment.show(produtos.getSupportFragmentManager(), "adicionar");
        esperar(() -> fragment.getDialog() != null);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Types the quantity, presses the button and returns the field's text afterwards.
     */
    private static String passo(AlertDialog dialogo, String quantidade, int botao) {
        EditText txtQuantidade = dialogo.findViewById(R.id.txtQuantidade);
        txtQuantidade.setText(quantidade);
        dialogo.findViewById(botao).performClick();
        return txtQuantidade.getText().toString();
    }

    /** Text and zero quantities are refused, steppers read a comma as confirm does and add or take one but not below 1, a price of 0 is refused. */
    @Test
    public void verificaQuantidadeEPreco() {
        AlertDialog dialogo = mostrar("104", 0f, false);
        EditText quantidade = dialogo.findViewById(R.id.txtQuantidade);
        // The quantity starts at 1 with three decimals.
        assertEquals("1.000", quantidade.getText().toString());

        for (String invalida : new String[]{"abc", "0", "-2"}) {
            quantidade.setText(invalida);
            dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(invalida, "Quantidade inválida.", String.valueOf(quantidade.getError()));
        }
        assertEquals("abc", passo(dialogo, "abc", R.id.btnAumentarQuantidade));
        // A stepper on text that does not parse leaves the field unchanged and shows the parse
        // exception's message as a toast.
        assertEquals("Unparseable number: \"abc\"", ShadowToast.getTextOfLatestToast());
        // 2.5 plus one is 3.500, and "2,5" gives the same, so the comma is read as a decimal
        // separator.
        assertEquals("3.500", passo(dialogo, "2.5", R.id.btnAumentarQuantidade));
        assertEquals("3.500", passo(dialogo, "2,5", R.id.btnAumentarQuantidade));
        assertEquals("2.000", passo(dialogo, "3", R.id.btnDiminuirQuantidade));
        // 1.5 minus one would be 0.5, which is below 1, so the result is held at 1.000; 1.000
        // stays 1.000.
        assertEquals("1.000", passo(dialogo, "1.500", R.id.btnDiminuirQuantidade));
        assertEquals("1.000", passo(dialogo, "1.000", R.id.btnDiminuirQuantidade));

        // The quantity 1.000 is now valid, so the field shows no error, but the price of 0 is
        // refused by toast while the dialog stays open and the activity keeps running.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(null, quantidade.getError());
        assertEquals("Preço inválido.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        assertFalse(produtos.isFinishing());
    }

    /** The price shown and returned is the base price plus every add-on checked now. */
    @Test
    public void somaOsAdicionais() {
        AlertDialog dialogo = mostrar("101", 22f, true);
        RecyclerView adicionais = dialogo.findViewById(R.id.lstAdicionais);
        // Waits until both add-on rows are bound; bacon at 0 and "Queijo extra" at 1 follow the
        // order the server returns them in.
        esperar(() -> adicionais.findViewHolderForAdapterPosition(1) != null);
        SwitchCompat bacon = adicionais.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkAdicional);
        SwitchCompat queijo = adicionais.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chkAdicional);
        TextView preco = dialogo.findViewById(R.id.txtPreco);

        bacon.setChecked(true);
        queijo.setChecked(true);
        // Traced: 22 with both add-ons is 29, and 25 without bacon, so cheese adds 3 and bacon
        // adds 4.
        assertEquals("R$ 29.00 x UN", preco.getText().toString());
        bacon.setChecked(false);
        assertEquals("R$ 25.00 x UN", preco.getText().toString());

        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming sets the activity's result, and the Consumo comes back wrapped by Parceler
        // under "consumo".
        assertEquals(AdicionarProdutoDialogFragment.RESULT_OK, shadowOf(produtos).getResultCode());
        Consumo consumo = Parcels.unwrap(shadowOf(produtos).getResultIntent().getParcelableExtra("consumo"));
        // The price includes the checked add-on while the base price stays 22, and only the add-on
        // still checked is kept.
        assertEquals(25f, consumo.getPreco(), 0.001f);
        assertEquals(22f, consumo.getPrecoBase(), 0.001f);
        assertEquals(1, consumo.getAdicionais().size());
        assertEquals("Queijo extra", consumo.getAdicionais().get(0).getDescricao());
    }
}
