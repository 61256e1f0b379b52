/*
 * Binds the date, description and amount TextViews of an income row to the holder's fields, and
 * nulls them on unbind. Binding fails when any of the ids is absent from the row.
 */
package com.elrivo.taxi.driver.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrivo.taxi.driver.R;

public class IncomeAdapter$IncomeViewHolder$$ViewBinder<T extends IncomeAdapter.IncomeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
    target.tv_date = finder.castView(view, R.id.tv_date, "field 'tv_date'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tv_message'");
    target.tv_message = finder.castView(view, R.id.tv_message, "field 'tv_message'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.tv_money, "field 'tv_money'");
  }

  @Override
  public void unbind(T target) {
    target.tv_date = null;
    target.tv_message = null;
    target.tv_money = null;
  }
}
